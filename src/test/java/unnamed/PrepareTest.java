/*
 * Runs CaptionVoiceTask variant 4 over a FilmRecipe and checks how it fills in the engine's data.
 * studio starts StubServer and builds a StudioActivity, and recipe makes one shot per JSON object
 * for the given engine and info. prepare runs the task under runBlocking on its own thread, idles
 * the screen until the thread ends, and rethrows what the task threw. The manga test checks that
 * label targets are located in the shot's picture with the key and that a refused key stops the
 * job with a LicenceException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.RenderOps;
import stub.Screen;
import stub.StubServer;

// J16: the engine's assets prepared from the recipe (CaptionVoiceTask variant 4, before job.json).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrepareTest {
    /**
     * RenderOps.located counts locate calls per key, and the count is read back under this value
     * below.
     */
    static final String KEY = "AIza" + "x".repeat(35);

    @Test
    public void mangaArrowsPlacedWithTheGeminiKey() throws Throwable {
        StudioActivity activity = studio();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A blue 40x20 box at x 20-60, y 10-30 on a red 200x100 picture; its middle, (40, 20), is
        // 0.2 of the picture's width and 0.2 of its height.
        new Canvas(picture).drawRect(20, 10, 60, 30, paint(Color.BLUE));
        new File(activity.dir, "pics").mkdirs();
        // Saved as pic_002, the picture of the second shot (index 1).
        try (FileOutputStream out = new FileOutputStream(new File(activity.dir, "pics/pic_002.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first label only names a part, so its position has to be found; the second already
        // has a to and must be left as it is.
        JSONObject second = new JSONObject("{manga:{labels:[{t:'Cup',part:'the blue cup'},{t:'Kept',part:'x',to:[0.9,0.9]}]}}");
        // No picture file exists for the third shot, so its label gets no position.
        JSONObject third = new JSONObject("{manga:{labels:[{t:'No picture',part:'hat'}]}}");
        FilmRecipe recipe = recipe("manga", new JSONObject(), new JSONObject(), second, third);

        prepare(activity, recipe, KEY);
        JSONArray labels = second.getJSONObject("manga").getJSONArray("labels");
        JSONArray to = labels.getJSONObject(0).getJSONArray("to");
        assertEquals(0.2, to.getDouble(0), 0.02);   // the blue square's middle
        assertEquals(0.2, to.getDouble(1), 0.02);
        assertTrue(labels.getJSONObject(0).has("from"));
        assertEquals(0.9, labels.getJSONObject(1).getJSONArray("to").getDouble(0), 0);  // placed ones stay
        assertFalse(third.getJSONObject("manga").getJSONArray("labels").getJSONObject(0).has("to"));  // no picture: skipped
        // Exactly one locate call is made with the key, for the one label that needed it.
        assertEquals(1, (int) RenderOps.located.get(KEY));

        // a refused key ends the job
        labels.getJSONObject(0).remove("to");
        try {
            prepare(activity, recipe, "not-a-key");
            // Reached only if prepare returned without throwing.
            throw new AssertionError("refused key went on");
        } catch (LicenceException e) {
            assertEquals("The Gemini key was refused.", e.getMessage());
        }
    }

    static StudioActivity studio() throws Exception {
        StubServer.start();
        return Robolectric.buildActivity(StudioActivity.class).setup().get();
    }

    static FilmRecipe recipe(String engine, JSONObject info, JSONObject... data) throws Exception {
        ArrayList<Shot> shots = new ArrayList<>();
        for (int i = 0; i < data.length; i++) shots.add(new Shot(i, i + 1, "", "", "static", data[i]));
        return new FilmRecipe(new JSONObject(), shots, new JSONArray(), false, engine, "", info);
    }

    static void prepare(StudioActivity activity, FilmRecipe recipe, String key) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> new CaptionVoiceTask(activity, recipe, key, null, 4).invoke(scope, cont));
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        Screen.idleUntil(() -> !thread.isAlive(), 60000);
        // Rethrows the task's own throwable unwrapped, so callers can catch specific types such as
        // LicenceException.
        if (failure[0] != null) throw failure[0];
    }

    static Paint paint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        return paint;
    }
}
