package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.RenderOps;

// J16 for toon: the page and sounds, the page's key, the mouth movement, the map pictures, toon_props.json,
// toon_sfx.wav and toon.json (CaptionVoiceTask variant 4).
@RunWith(RobolectricTestRunner.class)
public class ToonPrepareTest {
    @Test
    public void toonAssetsPrepared() throws Throwable {
        StudioActivity activity = PrepareTest.studio();
        File dir = activity.dir;
        dir.mkdirs();
        // a second of silence, then a second of voice
        FilmRenderTest.run(dir, "ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=16000:cl=mono:d=1", "-f", "lavfi",
                "-i", "sine=f=300:r=16000:d=1", "-filter_complex", "[0][1]concat=n=2:v=0:a=1", "voiceover.wav");
        String map = "https://maps.example/static?color=green";
        JSONObject info = new JSONObject().put("toon", new JSONObject().put("props", new JSONObject("{frames:60,shots:[{bg:'#ff0000'},{}]}"))
                .put("cues", new JSONArray("[['pop',0],['thud',30],['gone',5]]")));
        info.getJSONObject("toon").getJSONObject("props").getJSONArray("shots").getJSONObject(0).put("map", map);
        FilmRecipe recipe = PrepareTest.recipe("toon", info, new JSONObject(), new JSONObject());
        PrepareTest.prepare(activity, recipe, "");

        JSONObject toon = new JSONObject(FilesKt.readText(new File(dir, "toon.json"), Charsets.UTF_8));
        File page = new File(toon.getString("page"));
        assertTrue(new File(page, "index.html").isFile());
        assertEquals(32, SessionKey.bytes.length);   // the locked engine's key, kept as it came
        assertEquals("toon_sfx.wav", toon.getString("sound"));
        assertEquals(44 + 60 * 22050 / 30 * 2, new File(dir, "toon_sfx.wav").length());
        JSONObject props = new JSONObject(FilesKt.readText(new File(dir, toon.getString("props")), Charsets.UTF_8));
        JSONArray talk = props.getJSONArray("talk");
        assertEquals(60, talk.length());
        assertEquals(0, talk.getDouble(15), 0);      // silent
        assertTrue(talk.getDouble(45) > 0.5);        // speaking
        JSONObject shot = props.getJSONArray("shots").getJSONObject(0);
        assertFalse(shot.has("map"));
        assertTrue(new File(Uri.parse(shot.getString("img")).getPath()).isFile());
        assertFalse(info.getJSONObject("toon").getJSONObject("props").has("talk"));   // the recipe stays as it was

        // the same page version is kept, a map already here is not fetched again, and no known sound makes no sound file
        File mark = new File(page, "kept");
        mark.createNewFile();
        info.getJSONObject("toon").put("cues", new JSONArray("[['gone',0]]"));
        PrepareTest.prepare(activity, recipe, "");
        assertTrue(mark.isFile());
        assertEquals(1, (int) RenderOps.mapsServed.get(map.replace("https://", "/")));
        assertEquals("", new JSONObject(FilesKt.readText(new File(dir, "toon.json"), Charsets.UTF_8)).getString("sound"));
    }
}
