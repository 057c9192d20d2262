/*
 * Runs FilmPlanner on a spoken voiceover inside a StudioActivity and checks the FilmRecipe it
 * returns, the model files it downloads into the models folder and the errors it ends with. Before
 * each test, setUp starts StubServer, empties the PlanOps.downloads record and builds the
 * activity. speak writes the voiceover through VoiceoverMakerTest.speak, and plan runs the planner
 * on the default dispatcher. placeModels puts files in place so that only the missing models are
 * fetched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlinx.coroutines.Dispatchers;
import stub.PlanOps;
import stub.StubServer;

// J12: FilmPlanner as FilmBuilder runs it, from a spoken voiceover, with the listening and studio stand-ins.
@RunWith(RobolectricTestRunner.class)
public class FilmPlannerTest {
    private StudioActivity activity;
    private File models;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PlanOps.downloads.clear();
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        activity.dir.mkdirs();
        models = new File(activity.rootDir, "models");
        models.mkdirs();
    }

    private File speak(String text) throws Exception {
        return VoiceoverMakerTest.speak(new File(activity.dir, "voiceover.wav"), text);
    }

    private FilmRecipe plan(File voice) throws Exception {
        return (FilmRecipe) VoiceoverMakerTest.run(Dispatchers.getDefault(), new FilmPlanner(activity, voice, 0, "", null));
    }

    private void placeModels(String... names) throws Exception {
        // Only the names matter: a one-byte file counts as present, so the planner does not ask
        // for it.
        for (String name : names) Files.write(new File(models, name).toPath(), new byte[]{1});
    }

    @Test
    public void plansTimedShotsFromTheSpokenVoiceoverAfterResumingTheDownload() throws Exception {
        placeModels("base-encoder.int8.onnx", "base-decoder.int8.onnx");
        // a download stopped part way
        final byte[] half = new byte[300_000];
        // A repeatable pattern in which byte i is i*31+15, so the resumed file can be checked at
        // any offset.
        for (int i = 0; i < half.length; i++) half[i] = (byte) (i * 31 + 15);
        Files.write(new File(models, "silero_vad.onnx.part").toPath(), half);
        activity.prefs().edit().putString("look", "comic").putString("character", "hero").commit();
        activity.script = "The sun rose over the quiet town. The children ran down to the river.";
        final FilmRecipe recipe = plan(speak(activity.script));

        // Each entry records a file name and the offset it was asked from: the partial model
        // resumes at 300000, the bytes already in its .part file, and the tokens file starts at 0.
        assertEquals(Arrays.asList("silero_vad.onnx 300000", "base-tokens.txt 0"), PlanOps.downloads);
        final File vad = new File(models, "silero_vad.onnx");
        // The finished file has its full length, and its last byte, at 643853, holds the pattern's
        // value, so the rest was appended to the partial bytes rather than fetched from the start.
        assertEquals(643_854L, vad.length());
        assertFalse(new File(models, "silero_vad.onnx.part").exists());
        try (RandomAccessFile in = new RandomAccessFile(vad, "r")) {
            in.seek(643_853L);
            assertEquals((byte) (643_853L * 31 + 15), in.readByte());
        }
        assertEquals(2, recipe.shots.size());
        assertEquals(1, activity.stageIndex);
        double end = 0;
        int words = 0;
        for (Object item : recipe.shots) {
            final Shot shot = (Shot) item;
            // Shots must come in order, must not overlap and must have positive length; end
            // carries the previous shot's end forward.
            assertTrue(shot.start >= end && shot.end > shot.start);
            assertTrue(shot.prompt.startsWith("A comic picture of: "));
            end = shot.end;
            words += shot.text.split(" ").length;
        }
        // The last shot must end within (file length minus the 44-byte header) divided by 44100.
        assertTrue(end <= (new File(activity.dir, "voiceover.wav").length() - 44) / 44100.0);
        // One caption for each word across all the shots' texts.
        assertEquals(words, recipe.captions.length());

        // the dress files, as FilmBuilder makes them next
        VoiceoverMakerTest.run(Dispatchers.getIO(), new StudioExportTask(activity, recipe, null, 4));
        final JSONObject dress = new JSONObject(new String(Files.readAllBytes(new File(activity.dir, "dress.json").toPath())));
        assertEquals("refs/character.png", dress.getString("character_file"));
        assertTrue(new File(activity.dir, "refs/style.png").length() > 0);

        // the listening files are fetched once
        PlanOps.downloads.clear();
        // A second plan, with the files now in place, asks for nothing, so the downloaded models
        // are reused.
        assertEquals(1, plan(speak("Once more.")).shots.size());
        assertEquals(0, PlanOps.downloads.size());
    }

    @Test
    public void aFailedPlanEndsWithItsErrorAndALostOneIsStartedAgainTwice() throws Exception {
        // Every listening model but the decoder is present, so the decoder is the one file
        // fetched.
        placeModels("silero_vad.onnx", "base-tokens.txt", "base-encoder.int8.onnx");
        // a listening file's connection breaking three times in a row ends the plan
        final String host = "huggingface.co/sample-user/sherpa-onnx-whisper-base/resolve/main/";
        // Replaces the model host's route with one that promises 1000 bytes but sends 10 and
        // closes, so every attempt breaks mid-body; put returns the old route, which finally
        // restores.
        final StubServer.Route files = StubServer.routes.put(host, (exchange, body) -> {
            PlanOps.downloads.add("broken");
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        try {
            assertEquals("The listening files could not be downloaded (no internet?). Press Start again - the download goes on from where it stopped.",
                assertThrows(RuntimeException.class, () -> plan(speak("Hello."))).getMessage());
            // Three attempts are made before the error, so a broken download is tried twice more
            // before the plan fails.
            assertEquals(Arrays.asList("broken", "broken", "broken"), PlanOps.downloads);
        } finally {
            // Puts the original route back even when an assertion fails, so later downloads are
            // served normally.
            StubServer.routes.put(host, files);
        }
        placeModels("base-decoder.int8.onnx");
        activity.script = "...";
        final File silence = new File(activity.dir, "voiceover.wav");
        // Uses the sox command-line tool to write one second of silence at 16000 Hz mono, so no
        // words are heard.
        new ProcessBuilder("sox", "-n", "-r", "16000", "-c", "1", silence.getPath(), "trim", "0", "1").start().waitFor();
        assertEquals("Nothing to plan: no words were heard and the script has none.",
            assertThrows(RuntimeException.class, () -> plan(silence)).getMessage());

        activity.script = "A short film.";
        // PlanOps.restarts sets how many times the server loses the plan: after two losses the
        // planner starts again and succeeds, and three end the plan with the error below.
        PlanOps.restarts = 2;
        assertEquals(1, plan(silence).shots.size());
        PlanOps.restarts = 3;
        assertEquals("The studio server lost the plan. Try again.",
            assertThrows(RuntimeException.class, () -> plan(silence)).getMessage());
    }
}
