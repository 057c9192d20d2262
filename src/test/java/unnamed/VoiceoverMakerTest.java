/*
 * Robolectric tests that run VoiceoverMaker jobs to completion, with a StubServer started before
 * each test, then check the files the jobs leave and the VoiceServiceRoutes counters. The cases
 * are a free voice giving two cached pieces merged into one WAV, keyed voices charged to the
 * stored keys, key and credit refusals surfacing as VoiceServiceException messages, and a retune
 * whose length follows the speed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import stub.StubServer;
import stub.VoiceServiceRoutes;

// J10 and J11: VoiceoverMaker as FilmBuilder runs it, against the voice stand-ins.
@RunWith(RobolectricTestRunner.class)
public class VoiceoverMakerTest {
    private StudioActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        // speak redirects into a file under dir, and that file cannot be opened in a missing
        // folder.
        activity.dir.mkdirs();
    }

    /** A job run as FilmBuilder runs it: withContext(dispatcher, job). */
    static Object run(CoroutineContext dispatcher, Function2 job) throws InterruptedException {
        // runBlocking holds the test thread until the job ends; an exception from the job leaves
        // runBlocking, which is what assertThrows relies on.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, c) -> BuildersKt.withContext(dispatcher, job, (Continuation) c));
    }

    /** The text spoken by espeak-ng (22050 Hz mono) into out. */
    static File speak(File out, String text) throws Exception {
        // waitFor keeps the WAV from being read while espeak-ng is still writing it.
        new ProcessBuilder("espeak-ng", "--stdout", text).redirectOutput(out).start().waitFor();
        return out;
    }

    /** The sample count a WAV's header gives, checked against its length. */
    static long wavSamples(File wav) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            // Offset 40 of a plain 44-byte header holds the data byte count, stored little-endian;
            // at 16-bit mono, 88200 bytes are 44100 samples.
            in.seek(40);
            final long bytes = Integer.reverseBytes(in.readInt());
            assertEquals(wav.length() - 44, bytes);
            return bytes / 2;
        }
    }

    @Test
    public void freeVoiceMakesPiecesMergesThemAndKeepsThemCached() throws Exception {
        activity.script = "The cat sat on the mat.\n\nThen it ran all the way to the park.";
        final File voice = (File) run(Dispatchers.getIO(), new VoiceoverMaker(activity, "en-free", new JSONObject(), null, 1));
        assertEquals(new File(activity.dir, "voiceover.wav"), voice);
        // The script's two paragraphs are expected to leave exactly two files in voice_cache.
        final File[] pieces = new File(activity.rootDir, "voice_cache").listFiles();
        assertEquals(2, pieces.length);
        long speech = 0;
        // Decoded at 44100 Hz, the pieces sum to the speech alone; each 0.3 s gap adds 0.3 × 44100
        // = 13230 samples.
        for (File piece : pieces) speech += StudioUtil.decodeAudioSamples(activity, android.net.Uri.fromFile(piece), 44100).length;
        // both pieces, each followed by its 0.3 s gap
        assertEquals(speech + 2 * 13230, wavSamples(voice));
        assertEquals(1, activity.voiceState);
        // A rerun of the same script must not add to the stub's spoken count, so both pieces come
        // from voice_cache.
        final int spoken = VoiceServiceRoutes.spoken.get();
        run(Dispatchers.getIO(), new VoiceoverMaker(activity, "en-free", new JSONObject(), null, 1));
        assertEquals(spoken, VoiceServiceRoutes.spoken.get());
    }

    @Test
    public void keyedVoicesSpeakWithTheUsersKeyAndCredits() throws Exception {
        VoiceServiceRoutes.accounts.put("el-key-0123456789", 1000L);
        VoiceServiceRoutes.accounts.put("vb_key-0123456789", 1000L);
        activity.prefs().edit().putString("el_key", "el-key-0123456789").putString("vb_key", "vb_key-0123456789").commit();
        activity.script = "One short line.";
        File voice = (File) run(Dispatchers.getIO(), new VoiceoverMaker(activity, "el:rachel", new JSONObject(), null, 1));
        assertEquals(new File(activity.dir, "voiceover.mp3"), voice);
        assertTrue(voice.length() > 1024);
        // 1000 minus 15 is one credit per character of "One short line.".
        assertEquals(985L, (long) VoiceServiceRoutes.accounts.get("el-key-0123456789"));
        // a v3 service: ordered, polled and downloaded
        voice = (File) run(Dispatchers.getIO(), new VoiceoverMaker(activity, "vb:narrator", new JSONObject(), null, 1));
        assertTrue(voice.length() > 1024);
        assertEquals(985L, (long) VoiceServiceRoutes.accounts.get("vb_key-0123456789"));
    }

    @Test
    public void keyAndCreditAnswersEndTheJobWithTheServicesWords() throws Exception {
        activity.script = "Words that cost credits.";
        // A key missing from the stub's accounts is refused.
        activity.prefs().edit().putString("el_key", "unknown").commit();
        assertEquals("The voice service refused your key.", assertThrows(VoiceServiceException.class,
            () -> run(Dispatchers.getIO(), new VoiceoverMaker(activity, "el:rachel", new JSONObject(), null, 1))).getMessage());
        VoiceServiceRoutes.accounts.put("poor-key-0123456789", 5L);
        activity.prefs().edit().putString("ai33_key", "poor-key-0123456789").commit();
        // 24 is the character count of "Words that cost credits.", which is more than the 5
        // credits on this key.
        assertEquals("Your voice account has no credits left. (This request needs 24 credits; the account has 5.)",
            assertThrows(VoiceServiceException.class,
                () -> run(Dispatchers.getIO(), new VoiceoverMaker(activity, "ai33:anna", new JSONObject(), null, 1))).getMessage());
    }

    @Test
    public void retuneMakesTheKitWithThePitchAndSpeed() throws Exception {
        final File voice = speak(new File(activity.dir, "voiceover.wav"), "A voice to be retuned for the film.");
        final JSONObject settings = new JSONObject().put("pitch", 1.2).put("speed", 1.5);
        // The retune reads the spoken file, along with the effect that voiceEffect builds from the
        // settings.
        final File kit = (File) run(Dispatchers.getDefault(), new VoiceoverMaker(activity, voice, activity.voiceEffect(settings), null, 0));
        assertEquals(new File(activity.dir, "voiceover_kit.wav"), kit);
        // Speed 1.5 should shorten the audio by that factor within 0.05 s, so 3.0 s becomes about
        // 2.0 s; the pitch leaves the length alone.
        final double before = StudioUtil.decodeAudioSamples(activity, android.net.Uri.fromFile(voice), 44100).length / 44100.0;
        assertEquals(before / 1.5, wavSamples(kit) / 44100.0, 0.05);
    }
}
