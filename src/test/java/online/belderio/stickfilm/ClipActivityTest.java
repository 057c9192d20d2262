/*
 * Robolectric tests of clip making, with ClipOps.credits as the stub clip page's credit balance.
 * The makeClips helper writes three coloured PNG shots into a temporary folder and calls the
 * studio's suspend makeClips with a Java Continuation. It then runs the ClipActivity the studio
 * started to its end and hands that result back. The helper returns "done" or the error the
 * continuation received, and each test checks the files and what the balance became.
 */
package online.belderio.stickfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.ClipOps;
import stub.Screen;
import stub.StubServer;
import unnamed.FilmRecipe;
import unnamed.Shot;

// J15: the studio's makeClips writes clips.json, ClipActivity makes the clips on the clip page and hands its result
// back through StudioResultHandler 3.
@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void makesTheClipsOfTheChosenShots() throws Exception {
        // Two chosen shots at cost 20 each spend 40, so 100 becomes the 60 checked below.
        ClipOps.credits = 100;
        assertEquals("done", makeClips(0, 2));
        final JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "clips.json").toPath())));
        assertEquals(20, config.getInt("cost"));
        // Chosen index 2 is the third shot, hence pic_003.png; the unchosen index 1 gets no
        // clip_002.mp4.
        assertEquals("pics/pic_003.png", config.getJSONArray("clips").getJSONObject(1).getString("picture"));
        for (String name : new String[]{"clip_001.mp4", "clip_003.mp4"}) {
            final byte[] mp4 = Files.readAllBytes(new File(tmp.getRoot(), "clips/" + name).toPath());
            // Bytes 4 to 7 of an MP4 file are its "ftyp" box type.
            assertEquals("ftyp", new String(mp4, 4, 4));
        }
        assertFalse(new File(tmp.getRoot(), "clips/clip_002.mp4").exists());
        assertEquals(60, ClipOps.credits);
    }

    @Test
    public void stopsWhenThePageHasTooFewCredits() throws Exception {
        // Two clips need 2 × 20 = 40 credits but only 30 remain. The page refuses before making
        // any, so no clips folder exists and the balance is untouched.
        ClipOps.credits = 30;
        final Object end = makeClips(0, 1);
        assertTrue(String.valueOf(end), end instanceof RuntimeException && ((Throwable) end).getMessage().contains("30 credits left"));
        assertFalse(new File(tmp.getRoot(), "clips").exists());
        assertEquals(30, ClipOps.credits);
    }

    // Three shots with pictures, the chosen ones with a clip prompt; the studio's makeClips as FilmBuilder calls it,
    // the activity it starts run to its end and its result handed back. Gives "done" or the error.
    private Object makeClips(Integer... chosen) throws Exception {
        StubServer.start();
        final StudioActivity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        // Points the studio at the temporary folder, so pics, clips.json and clips all land there.
        studio.dir = tmp.getRoot();
        final ArrayList<Shot> shots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final JSONObject data = new JSONObject();
            // Only chosen indices get a clip prompt; Arrays.asList of the Integer varargs lets
            // contains(i) match the boxed index.
            if (Arrays.asList(chosen).contains(i)) data.put("clip", new JSONObject().put("prompt", "The hero waves " + i));
            shots.add(new Shot(i, i + 1, "", "", "static", data));
            final Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // Each shot gets a different red value, 0, 80 and 160, so the pictures differ.
            picture.eraseColor(Color.rgb(80 * i, 200, 40));
            new File(tmp.getRoot(), "pics").mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), String.format("pics/pic_%03d.png", i + 1)))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The clips settings give model, cost per clip and shape; the cost is written into
        // clips.json.
        final FilmRecipe recipe = new FilmRecipe(new JSONObject(), shots, new JSONArray(), false, "", "",
            new JSONObject().put("clips", new JSONObject().put("model", "Quality").put("cost", 20).put("shape", "9:16")));
        final Object[] end = {null};
        studio.makeClips(recipe, new ArrayList<>(Arrays.asList(chosen)), new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            // The result is Kotlin's boxed Result; throwOnFailure rethrows a failure so it is kept
            // as the end value, else "done".
            public void resumeWith(Object result) {
                try {
                    ResultKt.throwOnFailure(result);
                    end[0] = "done";
                } catch (Throwable error) {
                    end[0] = error;
                }
            }
        });
        // Waits until the studio starts the clip page, runs that page until it finishes, hands its
        // result back, then waits for the continuation.
        Screen.runWithClock(() -> shadowOf(studio).peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult started = shadowOf(studio).getNextStartedActivityForResult();
        final ClipActivity page = Robolectric.buildActivity(ClipActivity.class, started.intent).setup().get();
        Screen.runWithClock(page::isFinishing);
        shadowOf(studio).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screen.runWithClock(() -> end[0] != null);
        return end[0];
    }
}
