/*
 * Sets each create-screen choice the way a user would. A button press starts a picker, and the
 * test answers it with a file or content URI. Each test builds a fresh `StudioActivity` against
 * the stub server. Voiceover files are copied in the background and remembered across a restart.
 * Character pictures are kept as PNG or JPEG by whether they have transparency. The caption card
 * is redrawn in the chosen colour. AI voices are listed, chosen, and their samples played, cached
 * and not rewritten. An unreadable voiceover or picture is refused and the earlier choice stays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import online.belderio.stickfilm.StudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stub.Screen;
import stub.StubServer;

// The create screen's choices (J4-J7): each picked or chosen as a user does, through the pickers' results.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateChoicesTest {
    /**
     * Each test needs the stub server for the activity's start-up requests.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    /**
     * Opens the create screen straight away, without waiting for studio data. Tests that need
     * loaded data wait on their own.
     */
    private static StudioActivity createScreen() {
        StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        Screen.press(activity, "Make a film");
        return activity;
    }

    // Presses the button that opens a picker and answers the picker with uri.
    private static Intent pick(StudioActivity activity, String button, Uri uri) {
        Screen.press(activity, button);
        // Takes the activity the press started for a result. Its intent is returned so tests can
        // check the picker's action.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Answers as the picker would, with `RESULT_OK` and the chosen URI as data.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return asked.intent;
    }

    @Test
    public void voiceoverFileIsCopiedRememberedAndRefusedWhenUnreadable() throws Exception {
        StudioActivity activity = createScreen();
        Uri uri = Uri.parse("content://media.example/audio/7");
        byte[] audio = "ID3 not really audio but bytes to copy".getBytes("UTF-8");
        // The resolver hands out these bytes for the URI. The cursor below supplies the display
        // name the screen shows.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(audio));
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_display_name"));
        row.setResults(new Object[][]{{"My Story.M4A"}});
        shadowOf(activity.getContentResolver()).setCursor(uri, row);

        // Voiceover files are opened with `ACTION_OPEN_DOCUMENT`.
        Intent asked = pick(activity, "Choose voiceover file", uri);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        assertNotNull(activity.voiceoverLoadJob); // "still opening" while the copy runs
        // The copy runs in the background. Its job is cleared once it ends.
        assertTrue(Screen.idleUntil(() -> activity.voiceoverLoadJob == null, 30000));
        // The copy takes a fixed name and the extension of the display name in lower case, so "My
        // Story.M4A" becomes `voiceover_pick.m4a`.
        File copy = new File(activity.rootDir, "projects/voiceover_pick.m4a");
        assertArrayEquals(audio, Files.readAllBytes(copy.toPath()));
        // The copy's path is stored under `voice_path`, which is how the restart below finds it
        // again.
        assertEquals(copy.getPath(), activity.prefs().getString("voice_path", ""));
        assertTrue(Screen.shows(activity, "My Story.M4A"));

        StudioActivity again = createScreen(); // a restart keeps the choice
        assertEquals(copy, again.voiceoverFile);
        assertTrue(Screen.shows(again, "My Story.M4A"));

        // A file URI to a file that does not exist makes the copy fail.
        pick(again, "Choose voiceover file", Uri.fromFile(new File(again.rootDir, "gone.mp3")));
        assertTrue(Screen.idleUntil(() -> again.voiceoverLoadJob == null, 30000));
        assertTrue(Screen.shows(again, "This voiceover file could not be opened."));
        // A failed pick leaves the earlier copy as the voiceover.
        assertEquals(copy, again.voiceoverFile);
    }

    @Test
    public void characterPictureIsKeptAsPngOrJpegAndABadOneIsRefused() throws Exception {
        StudioActivity activity = createScreen();
        File dir = Files.createTempDirectory("pick").toFile();
        // 0x8000FF00 is half-transparent green. A picture with alpha is kept as PNG.
        File clear = picture(new File(dir, "clear.png"), Bitmap.CompressFormat.PNG, 0x8000FF00);
        File solid = picture(new File(dir, "solid.jpg"), Bitmap.CompressFormat.JPEG, Color.BLUE);
        SharedPreferences prefs = activity.prefs();

        // Character pictures use `ACTION_GET_CONTENT`, unlike the voiceover picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick(activity, "Choose character picture", Uri.fromFile(clear)).getAction());
        assertEquals("own", prefs.getString("character", ""));
        // The picture's path is stored relative to `rootDir`.
        assertEquals("projects/character_pick.png", prefs.getString("character_file", ""));
        assertTrue(new File(activity.rootDir, "projects/character_pick.png").isFile());
        assertTrue(Screen.shows(activity, "Character: your picture"));

        pick(activity, "Choose character picture", Uri.fromFile(solid)); // no alpha: JPEG, the PNG goes
        assertEquals("projects/character_pick.jpg", prefs.getString("character_file", ""));
        // Only one kept picture may exist. Switching format removes the other file.
        assertFalse(new File(activity.rootDir, "projects/character_pick.png").exists());
        assertEquals(activity.getOwnCharacter(), new File(activity.rootDir, "projects/character_pick.jpg"));

        File bad = new File(dir, "bad.png");
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        // These bytes do not decode as a picture.
        pick(activity, "Choose character picture", Uri.fromFile(bad));
        assertTrue(Screen.shows(activity, "This picture could not be opened."));
        // The refused picture leaves the earlier JPEG choice in place.
        assertEquals("projects/character_pick.jpg", prefs.getString("character_file", ""));
    }

    /**
     * Writes a 64x48 picture of one colour. The quality of 90 only matters for JPEG, since PNG is
     * lossless.
     */
    private static File picture(File file, Bitmap.CompressFormat format, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void captionCardShowsTheChosenColour() {
        StudioActivity activity = createScreen();
        // The card is drawn asynchronously, so the test waits for both it and the Green choice to
        // appear.
        assertTrue(Screen.idleUntil(() -> card(activity) != null && Screen.find(Screen.root(activity), "Green") != null, 20000));
        // 0xFFFFD600 is the yellow the card shows before any colour is chosen.
        assertTrue(has(card(activity), 0xFFFFD600));

        Screen.press(activity, "Green");
        // After Green the card must be redrawn in 0xFF69F0AE, with no yellow left.
        assertTrue(Screen.idleUntil(() -> card(activity) != null && has(card(activity), 0xFF69F0AE), 20000));
        assertFalse(has(card(activity), 0xFFFFD600));
        // The card's key joins the captions setting and the colour, so "on|green" means captions
        // on, green chosen.
        assertEquals("on|green", activity.captionColourCard.getFirst());
    }

    private static Bitmap card(StudioActivity activity) {
        return card(Screen.root(activity));
    }

    /**
     * Returns the first bitmap drawable found depth-first, which is the card on the create screen.
     */
    private static Bitmap card(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Bitmap found = card(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean has(Bitmap bitmap, int color) {
        // Checks every second pixel in each direction, a quarter of them. Any patch of the colour
        // at least 2x2 pixels is sure to be hit.
        for (int y = 0; y < bitmap.getHeight(); y += 2) for (int x = 0; x < bitmap.getWidth(); x += 2) if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void aiVoicesAreListedChosenAndSampled() throws Exception {
        // The key is stored in the "studio" preferences before the activity is built, so it is
        // there at start. `commit` writes it at once.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("studio", 0).edit()
            .putString("el_key", "k-0123456789abcdef").commit();
        StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        // The voice list needs the voice configuration from the server first.
        assertTrue(Screen.idleUntil(() -> activity.voiceConfig() != null, 30000));
        Screen.press(activity, "Make a film");
        Screen.press(activity, "AI voice");
        assertEquals("ai", activity.voiceMode());
        assertTrue(Screen.idleUntil(() -> activity.voices.size() > 2, 20000));
        // Position 1 is the free voice, position 2 the first voice of the key's own account.
        VoiceOption sam = (VoiceOption) activity.voices.get(1);
        VoiceOption keyed = (VoiceOption) activity.voices.get(2);
        assertEquals("Free", sam.group);
        assertTrue(keyed.id.startsWith("el:"));
        assertEquals("My ElevenLabs", keyed.group);

        Screen.press(activity, "Sam (free)");
        assertEquals("en-free", activity.prefs().getString("voice", ""));
        assertTrue(Screen.shows(activity, "Chosen: Sam"));
        Screen.press(activity, "Hear Sam"); // the free voice, cached in voice_cache/sample_<sha1>.mp3
        File cache = new File(activity.rootDir, "voice_cache");
        assertTrue(Screen.idleUntil(() -> samples(1), 30000));
        // The name length 51 is "sample_" (7) plus 40 hex characters of SHA-1 plus ".mp3" (4). At
        // least 512 bytes rules out an empty or cut-off file.
        File[] free = cache.listFiles((d, name) -> name.startsWith("sample_") && name.length() == 51);
        assertEquals(1, free.length);
        assertTrue(free[0].length() >= 512);

        // Voice rows read as name followed by " (", so the prefix picks the row and not the "Hear"
        // button.
        Screen.press(activity, keyed.name + " (");
        assertEquals(keyed.id, activity.selectedVoice().id);
        Screen.press(activity, "Hear " + keyed.name); // the studio server's sample, written once
        assertTrue(Screen.idleUntil(() -> samples(2), 30000));
        // The id's colon becomes an underscore, so an id like "el:x" gives `voice_el_x.mp3`.
        File made = new File(cache, "voice_" + keyed.id.replace(':', '_') + ".mp3");
        assertTrue(made.length() >= 512);
        // Backdates the file so a rewrite would show as a changed modification time.
        made.setLastModified(1000L);
        Screen.press(activity, "Hear " + keyed.name);
        assertTrue(Screen.idleUntil(() -> samples(3), 30000));
        // The second play reused the cached sample without writing it again.
        assertEquals(1000L, made.lastModified());
        assertTrue(ShadowLog.getLogsForTag("SFM").stream().noneMatch(l -> l.msg.startsWith("ui: sample not played")));
    }

    /**
     * Counts the "ui: VOICE SAMPLE" log lines. The count only grows during a test, so "at least"
     * waits for the next play.
     */
    private static boolean samples(int count) {
        return ShadowLog.getLogsForTag("SFM").stream().filter(l -> l.msg.startsWith("ui: VOICE SAMPLE")).count() >= count;
    }
}
