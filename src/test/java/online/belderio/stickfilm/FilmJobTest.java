package online.belderio.stickfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stub.FilmOps;
import stub.GooglePages;
import stub.PlanOps;
import stub.Screen;
import stub.StudioOps;
import stub.StubServer;
import stub.VoiceServiceRoutes;
import unnamed.VoiceOption;

// J9 a film from Start to the kept film, J11 its voice retuned, J13 its pictures, J18 keep and show, J24 the work
// service's notices.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilmJobTest {
    ActivityController<StudioActivity> controller;
    StudioActivity studio;

    @Before
    public void open() throws Exception {
        StubServer.start();
        StudioOps.used.clear();
        FilmOps.events.clear();
        PlanOps.filmHeight = 90;
        PlanOps.fps = 10;
        controller = Robolectric.buildActivity(StudioActivity.class).setup();
        studio = controller.get();
        Screen.runWithClock(() -> studio.studioData != null && studio.account != null);
        final File models = new File(studio.rootDir, "models");
        models.mkdirs();
        for (String name : new String[]{"silero_vad.onnx", "base-tokens.txt", "base-encoder.int8.onnx", "base-decoder.int8.onnx"}) {
            Files.write(new File(models, name).toPath(), new byte[]{1});
        }
        GooglePages.signIn("Default", "one@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    // The create screen filled: a two-sentence script, the Story category, a spoken voiceover file chosen.
    void fill() throws Exception {
        Screen.press(studio, "Create");
        final String script = "The sun rose over the town. The children ran to the river.";
        StudioScreensTest.field(Screen.root(studio)).setText(script);
        Screen.press(studio, "Story");
        final File voice = new File(studio.rootDir, "spoken.wav");
        new ProcessBuilder("espeak-ng", "-w", voice.getPath(), script).start().waitFor();
        Screen.press(studio, "Choose voiceover file");
        final ShadowActivity.IntentForResult asked = shadowOf(studio).getNextStartedActivityForResult();
        shadowOf(studio).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(voice)));
        Screen.runWithClock(() -> studio.voiceoverLoadJob == null && studio.voiceoverFile != null);
    }

    // Runs the page (BulkActivity for the pictures, ClipActivity for the clips) the studio started for a result and
    // hands its result back; returns the intent it got.
    Intent pictures() {
        return page(BulkActivity.class);
    }

    Intent page(Class<? extends Activity> type) {
        Screen.runWithClock(() -> shadowOf(studio).peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult started = shadowOf(studio).getNextStartedActivityForResult();
        final Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
        Screen.runWithClock(page::isFinishing);
        shadowOf(studio).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return started.intent;
    }

    @Test
    public void makesAFilmFromStartToTheKeptFilm() throws Exception {
        StudioOps.used.put(StudioOps.today(StudioOps.codes.get(studio.account.optString("code"))), StudioOps.FREE_PER_DAY - 1);
        fill();
        Screen.press(studio, "Stick figures");
        Screen.press(studio, "Start");
        assertNotNull(studio.filmJob);
        final Application app = RuntimeEnvironment.getApplication();
        final Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), service.getComponent().getClassName());
        final WorkService work = Robolectric.buildService(WorkService.class, service).create().startCommand(0, 1).get();
        assertEquals(71, shadowOf(work).getLastForegroundNotificationId());
        assertEquals("film", shadowOf(work).getLastForegroundNotification().getChannelId());

        // J13: the pictures land in the film's folder; asking again makes them again.
        final Intent asked = pictures();
        assertEquals("projects/current/plan.json", asked.getStringExtra("plan"));
        assertEquals("pic", asked.getStringExtra("out"));
        Screen.runWithClock(() -> Screen.shows(studio, "YOUR STORYBOARD: 2 PICTURES"));
        assertTrue(studio.stages.contains("Make the pictures"));
        Screen.press(studio, "Make the pictures again");
        assertEquals("1,2", pictures().getStringExtra("only"));
        Screen.runWithClock(() -> Screen.shows(studio, "YOUR STORYBOARD: 2 PICTURES"));
        assertTrue(new File(studio.dir, "pics/pic_002.png").isFile());
        Screen.press(studio, "Make the film");
        controller.pause().stop();

        // J18: kept under films/<stamp>, shown, the server told; the film job's end stops the service.
        Screen.runWithClock(() -> "films".equals(studio.mode) && FilmOps.events.size() == 1);
        final File[] films = new File(studio.rootDir, "films").listFiles();
        assertEquals(1, films.length);
        assertTrue(films[0].getName().matches("\\d{8}_\\d{6}"));
        for (String name : new String[]{"film.mp4", "poster.jpg", "info.json"}) assertTrue(name, new File(films[0], name).length() > 0);
        // J11: the stick look's own voice retunes the voiceover, and the film speaks through the kit.
        final String job = new String(Files.readAllBytes(new File(studio.dir, "job.json").toPath()));
        assertEquals("voiceover_kit.wav", new JSONObject(job).getString("voice"));
        assertTrue(Screen.shows(studio, "Your film is ready"));
        assertTrue(FilmOps.events.get(0).startsWith("film_made "));
        assertEquals(WorkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(WorkService.running);
        final NotificationManager notices = (NotificationManager) app.getSystemService("notification");
        assertTrue(shadowOf(notices).getNotification(71).extras.getString("android.text").startsWith("Putting your film together")); // the last stage's progress
        final android.app.Notification ready = shadowOf(notices).getNotification(72); // the app was not shown
        assertEquals("film_ready", ready.getChannelId());
        assertEquals("Your film is ready. Tap to open it.", ready.extras.getString("android.text"));

        // The free films of the day are used up: the next film is refused with FilmBuilder's words.
        controller.start().resume();
        Screen.press(studio, "Create");
        Screen.press(studio, "Start");
        Screen.runWithClock(() -> studio.filmJob == null || studio.filmJob.isCompleted());
        Screen.runWithClock(() -> Screen.shows(studio, "The film stopped. You have made your 3 free films for today."));
        assertEquals(1, new File(studio.rootDir, "films").listFiles().length);
    }

    // J16 and J17 with an engine look, J10 with a voice key typed in Settings, J15: a Manga film with moving clips. The
    // prepare step places the arrows with the Gemini key, the clip page moves the first pictures, the voice is paid.
    @Test
    public void makesAMangaFilmWithAKeyedVoiceAndClips() throws Exception {
        final String voiceKey = "vb_film-0123456789";
        Screen.press(studio, "Settings");
        AccountsSettingsTest.field(Screen.root(studio), "Gemini key").setText("AIza" + "m".repeat(35));
        AccountsSettingsTest.field(Screen.root(studio), "Voice key").setText(voiceKey);
        Screen.press(studio, "Save keys");
        Screen.press(studio, "Create");
        StudioScreensTest.field(Screen.root(studio)).setText("The sun rose over the town. The children ran to the river.");
        Screen.press(studio, "Story");
        Screen.press(studio, "Manga");
        Screen.press(studio, "Moving clips");
        Screen.press(studio, "AI voice");
        Screen.runWithClock(() -> studio.voices.size() > 2);
        final VoiceOption voice = (VoiceOption) studio.voices.get(2);
        assertTrue(voice.id.startsWith("vb:"));
        Screen.press(studio, voice.name + " (");
        Screen.press(studio, "Start");
        pictures();
        Screen.runWithClock(() -> Screen.shows(studio, "pictures become clips"));
        Screen.press(studio, "Make the film");
        page(ClipActivity.class);
        Screen.runWithClock(() -> "films".equals(studio.mode));

        final JSONObject job = new JSONObject(new String(Files.readAllBytes(new File(studio.dir, "job.json").toPath())));
        assertEquals("manga", job.getString("engine"));
        assertEquals("voiceover.mp3", job.getString("voice"));
        assertTrue(VoiceServiceRoutes.accounts.get(voiceKey) < 10000);
        final JSONObject first = job.getJSONArray("shots").getJSONObject(0);
        assertTrue(first.getJSONObject("manga").getJSONArray("labels").getJSONObject(0).has("to"));
        assertTrue(new File(studio.dir, first.getString("clip")).length() > 0);
        assertTrue(new File(new File(studio.rootDir, "films").listFiles()[0], "film.mp4").length() > 0);
    }

    // Stop (StudioAction 14, then 18) ends the job while the pictures are made; a refused Gemini key asks to sign in.
    @Test
    public void stopsWhenAskedAndAsksToSignInWhenRefused() throws Exception {
        fill();
        Screen.press(studio, "Comic");
        Screen.press(studio, "Start");
        Screen.runWithClock(() -> shadowOf(studio).peekNextStartedActivityForResult() != null);
        Screen.press(studio, "Stop");
        Screen.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop").performClick();
        final kotlinx.coroutines.Job job = studio.filmJob;
        Screen.runWithClock(() -> job.isCompleted() && !WorkService.running);
        assertTrue(job.isCancelled());
        assertFalse(new File(studio.dir, "voiceover_kit.wav").exists()); // the comic look keeps the voice as it is
        assertEquals("home", studio.mode);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertFalse(new File(studio.rootDir, "films").exists());
        assertTrue(FilmOps.events.isEmpty());

        studio.prefs().edit().putString("gemini_key", "AIza-not-a-key").putString("licence", "signed").apply();
        Screen.press(studio, "Create");
        Screen.press(studio, "Start");
        Screen.runWithClock(() -> "home".equals(studio.mode) && !WorkService.running);
        assertTrue(Screen.shows(studio, "The Gemini key was refused."));
        assertFalse(studio.prefs().contains("licence"));
    }
}
