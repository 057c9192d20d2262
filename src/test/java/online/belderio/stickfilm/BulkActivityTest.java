/*
 * Robolectric tests, with native graphics, of the activity that makes pictures from a plan through
 * signed-in Google accounts, and of its sign-in mode. Each picture test writes a plan.json of
 * prompts under the app's external files folder and starts the activity with an intent naming
 * plan, dress, job, output prefix and aspect. The test then idles the main looper until the
 * activity finishes and reads the JSON "result" extra. GooglePages holds the sign-in state, the
 * pictures drawn and a per-day picture limit. These shared statics, and the two WebView feature
 * flags, are reset around every test.
 */
package online.belderio.stickfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.GooglePages;
import stub.Screen;
import unnamed.AppUtils;
import unnamed.WebViewFeature;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulkActivityTest {
    @Before
    public void newDay() {
        // Clears the stub's drawn pictures so those from an earlier test do not carry into the
        // next.
        GooglePages.drawn.clear();
    }

    @After
    public void phoneAsNew() {
        // These statics outlive the test; signsInAnAccount turns both features off, so they are
        // restored even when an assertion fails.
        GooglePages.picturesPerDay = 100;
        WebViewFeature.MULTI_PROFILE.supported = true;
        WebViewFeature.DOCUMENT_START_SCRIPT.supported = true;
    }

    private static File root() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Writes a JSON array with one {"prompt": ...} per prompt to <job>/plan.json. The intent's
     * paths are relative to root(); dress.json is named but written only by tests that need it.
     */
    private static Intent plan(String job, String... prompts) throws Exception {
        final JSONArray plan = new JSONArray();
        for (String prompt : prompts) plan.put(new JSONObject().put("prompt", prompt));
        new File(root(), job).mkdirs();
        Files.write(new File(root(), job + "/plan.json").toPath(), plan.toString().getBytes(StandardCharsets.UTF_8));
        return new Intent().putExtra("plan", job + "/plan.json").putExtra("dress", job + "/dress.json").putExtra("job", job);
    }

    private static Bitmap picture(String path) throws Exception {
        final byte[] png = Files.readAllBytes(new File(root(), path).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static BulkActivity start(Intent intent) {
        return Robolectric.buildActivity(BulkActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BulkActivity.class)).setup().get();
    }

    private static JSONObject finish(Activity activity) throws Exception {
        // Idles at most 400 times 500 ms, that is 200 s of looper time, then parses the "result"
        // extra.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    // J19: three prompts, two signed-in accounts; Default rests, so acc2 goes first until its limit, then Default.
    @Test
    public void makesPicturesAcrossAccounts() throws Exception {
        final Intent intent = plan("projects/current", "a fox in the snow", "a fox on a boat", "a fox at the sea")
                .putExtra("out", "pic").putExtra("aspect", "landscape");
        Files.write(new File(root(), "projects/current/dress.json").toPath(),
                "{\"character\": \"red fox\", \"character_name\": \"fox.png\", \"character_file\": \"fox.png\"}".getBytes());
        // The character file is 300000 zero bytes under the name dress.json gives.
        Files.write(new File(root(), "projects/current/fox.png").toPath(), new byte[300000]);
        // acc2 is the other signed-in account; rest_Default set an hour ahead makes Default rest,
        // so acc2 takes the first turn.
        RuntimeEnvironment.getApplication().getSharedPreferences("studio", 0).edit().putString("accounts", "acc2")
                .putLong("rest_Default", System.currentTimeMillis() + 3600000L).apply();
        GooglePages.signIn("Default", "one@example.com");
        GooglePages.signIn("acc2", "two@example.com");
        // With 2 pictures a day, acc2 makes 2 and is stopped, then Default makes the third: 2 + 1
        // = 3. Each turn records its account, count and whether it stopped, and acc2 gets a rest
        // time in the future.
        GooglePages.picturesPerDay = 2;

        final BulkActivity activity = start(intent);
        final JSONObject result = finish(activity);
        assertTrue(result.toString(), result.getBoolean("ok"));
        assertEquals(3, result.getInt("pictures"));
        assertEquals(0, result.getJSONArray("missing").length());
        assertTrue(Screen.shows(activity, "Making your pictures: 3 of 3"));
        final JSONArray turns = result.getJSONArray("accounts");
        assertEquals("acc2", turns.getJSONObject(0).getString("account"));
        assertEquals(2, turns.getJSONObject(0).getInt("made"));
        assertTrue(turns.getJSONObject(0).getBoolean("stopped"));
        assertEquals("Default", turns.getJSONObject(1).getString("account"));
        assertEquals(1, turns.getJSONObject(1).getInt("made"));
        assertTrue(activity.getSharedPreferences("studio", 0).getLong("rest_acc2", 0) > System.currentTimeMillis());
        // Pictures are numbered from 001 with three digits; landscape gives 640 by 360.
        for (int n = 1; n <= 3; n++) {
            final Bitmap picture = picture("projects/current/pics/pic_00" + n + ".png");
            assertEquals(640, picture.getWidth());
            assertEquals(360, picture.getHeight());
        }
        // The same result is also written to out/<out>_bulk.json, here out/pic_bulk.json.
        assertEquals(result.toString(), new JSONObject(new String(Files.readAllBytes(new File(root(), "out/pic_bulk.json").toPath()))).toString());
    }

    // An account that is not signed in: the sign-in page and its banner; after signing in the pictures come.
    @Test
    public void asksToSignInFirst() throws Exception {
        final BulkActivity activity = start(plan("projects/other", "a cat", "a dog").putExtra("out", "art").putExtra("aspect", "portrait"));
        // With no account signed in, the page still waits after 10 idles of 500 ms (5 s), showing
        // its banner.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Screen.shows(activity, "Sign in to your Google account on this page."));
        assertFalse(activity.isFinishing());
        GooglePages.signIn(activity.webView, "five@example.com");
        final JSONObject result = finish(activity);
        assertEquals(2, result.getInt("pictures"));
        // Portrait turns the 640 side upright, giving height 640.
        assertEquals(640, picture("projects/other/pics/art_002.png").getHeight());
    }

    // J14: sign an account in on the Google page; Done before that, a one-profile phone and an old WebView say so.
    @Test
    public void signsInAnAccount() throws Exception {
        // The "login" extra starts sign-in mode for acc3; its banner calls it Account 3.
        final BulkActivity activity = start(new Intent().putExtra("login", "acc3"));
        assertTrue(Screen.shows(activity, "Sign in to the Google account you want as Account 3."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GooglePages.signIn(activity.webView, "three@example.com");
        JSONObject result = finish(activity);
        assertTrue(result.getBoolean("signed_in"));
        assertEquals("acc3", result.getString("account"));
        assertTrue(AppUtils.hasGeminiSession("acc3"));

        final BulkActivity early = start(new Intent().putExtra("login", "acc4"));
        Screen.press(early, "Done");
        assertEquals("Account 4 is not signed in yet.", finish(early).getString("error"));

        // MULTI_PROFILE stays off for the picture job below, but DOCUMENT_START_SCRIPT off is the
        // refusal it reports.
        WebViewFeature.MULTI_PROFILE.supported = false;
        assertEquals("This phone keeps one Google account only.", finish(start(new Intent().putExtra("login", "acc2"))).getString("error"));
        WebViewFeature.DOCUMENT_START_SCRIPT.supported = false;
        result = finish(start(plan("projects/third", "a bird")));
        assertFalse(result.getBoolean("ok"));
        assertEquals("This phone's Android System WebView is too old - update it from the Play Store.", result.getString("error"));
    }
}
