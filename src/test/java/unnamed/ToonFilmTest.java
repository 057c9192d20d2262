/*
 * Builds a toon film from a page folder, a props file, a sound file and toon.json, renders it
 * through FilmRenderTest.render with no per-shot data, and checks decoded frames and the one
 * dumped frame. The props give 30 frames, a red background and then a blue one from frame 10, and
 * one talk value per frame that is 0 for the first 20 frames and 1 after.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J17 for toon: the page drawn frame by frame (PageViewFactory, ToonFrameEffect), the frames job.toon.dump names kept, its sound.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToonFilmTest {
    @Test
    public void toonFilmDrawnFromItsProps() throws Exception {
        File dir = FilmRenderTest.project();
        File page = new File(dir, "page");
        page.mkdirs();
        FilesKt.writeText(new File(page, "index.html"), "<canvas></canvas>", Charsets.UTF_8);
        StringBuilder talk = new StringBuilder();
        // Frames 0-19 get 0 and frames 20-29 get 1, so 2.5 s (frame 25) falls in the talking part.
        for (int i = 0; i < 30; i++) talk.append(i < 20 ? "0," : "1,");
        FilesKt.writeText(new File(dir, "toon_props.json"), "{frames:30,shots:[{bg:'#ff0000'},{bg:'#0000ff',at:10}],talk:["
                + talk + "]}", Charsets.UTF_8);
        // A one-second 880 Hz tone used as the film's sound.
        FilmRenderTest.run(dir, "ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=880:d=1", "toon_sfx.wav");
        // dump lists only frame 25, so dump_25.png is the only dump expected.
        FilesKt.writeText(new File(dir, "toon.json"), new JSONObject().put("page", page.getPath()).put("props", "toon_props.json")
                .put("sound", "toon_sfx.wav").put("dump", new JSONArray().put(25)).toString(), Charsets.UTF_8);

        FilmRenderTest.render(dir, "toon", null, null);
        assertEquals(3.0, FilmRenderTest.seconds(dir), 0.15);     // 30 frames at 10 a second
        assertEquals(Color.RED, FilmRenderTest.near(FilmRenderTest.frame(dir, 0.5).getPixel(80, 20)));
        Bitmap later = FilmRenderTest.frame(dir, 1.5);
        // At 1.5 s, frame 15, the blue background from frame 10 is in place and talk is still 0.
        assertEquals(Color.BLUE, FilmRenderTest.near(later.getPixel(80, 20)));
        assertEquals(Color.BLUE, FilmRenderTest.near(later.getPixel(80, 60)));  // mouth shut
        Bitmap talking = FilmRenderTest.frame(dir, 2.5);
        assertEquals(Color.BLACK, FilmRenderTest.near(talking.getPixel(80, 60)));  // mouth open
        Bitmap dumped = BitmapFactory.decodeFile(new File(dir, "dump_25.png").getPath());
        assertEquals(Color.BLACK, dumped.getPixel(80, 60));
        // Frame 24 is not in the dump list, so its file is not written.
        assertFalse(new File(dir, "dump_24.png").exists());
    }
}
