/*
 * Checks what ScenePainter draws frame by frame for kinds 1 and 2, and the sound file SoundPlan
 * writes for kind 2. Each test builds a 384x216 VideoExportJob at 10 frames a second from PNG
 * pictures that picture writes to the cache directory, one ten-frame shot per picture. It then
 * paints chosen frame indexes into fresh bitmaps through frame and probes boxes with shows, which
 * compares colours after FilmRenderTest.near snaps them to plain colours. The sound check reads
 * the WAV's little-endian 16-bit samples through loud.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The doodle and caseboard painters (ScenePainter kinds 1, 2) and their sounds (SoundPlan), frame by frame.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleCaseboardTest {
    /**
     * The accent colour PaintCache draws with; the arrows, stamp and clock time are looked for in
     * this colour.
     */
    static final int RED = PaintCache.accentColor;

    @Test
    public void doodleInkClockAndArrow() throws Exception {
        // Two black rectangles on white, drawn with a default Paint, which is black: one at x
        // 40-140 and one at x 260-320, so the probes at x 90 and x 290 land one in each.
        Bitmap ink = Bitmap.createBitmap(384, 216, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.WHITE);
        new Canvas(ink).drawRect(40, 40, 140, 180, new android.graphics.Paint());
        new Canvas(ink).drawRect(260, 80, 320, 140, new android.graphics.Paint());
        // Two one-second shots: frames 0-9 use the ink picture, and frames 10-19 use a plain white
        // one that picture makes from null.
        VideoExportJob film = film(picture("ink", ink), picture("paper", null));
        // The first shot carries three timed words, and the second none; the second's "clock" and
        // "9:00" values drive the clock and the time checked below.
        ArrayList shots = new ArrayList(Arrays.asList(
                new DoodleShot(1, Arrays.asList(new DoodleWord("a", 0), new DoodleWord("b", 0.5), new DoodleWord("c", 1)),
                        0.9, "", false, "", "", "", "", "", "", 300, 60),
                new DoodleShot(1, Collections.emptyList(), 0.2, "", false, "", "look", "", "", "clock", "9:00", 300, 60)));
        ScenePainter painter = (ScenePainter) new ScenePainter(film, shots, 1).invoke(RuntimeEnvironment.getApplication());
        // The larger ink group from the start, the second at its word's time (0.5 s).
        Bitmap early = frame(painter, 3), late = frame(painter, 9);
        assertEquals(Color.BLACK, FilmRenderTest.near(early.getPixel(90, 110)));
        assertEquals(Color.WHITE, FilmRenderTest.near(early.getPixel(290, 110)));
        assertEquals(Color.BLACK, FilmRenderTest.near(late.getPixel(290, 110)));
        // The hand's arrow (0.3 s), the clock (0.15 s) and its time (0.4 s) come in their turn.
        Bitmap start = frame(painter, 10), end = frame(painter, 19);
        assertFalse(shows(start, RED, 300, 72, 323, 115));
        assertFalse(shows(start, Color.BLACK, 290, 120, 350, 190));
        assertTrue("wave arrow", shows(end, RED, 300, 72, 323, 115));
        assertTrue("clock", shows(end, Color.BLACK, 310, 128, 330, 133));
        assertTrue("time", shows(end, RED, 300, 174, 340, 189));
        assertEquals(Color.WHITE, FilmRenderTest.near(end.getPixel(370, 15)));   // no time along the top
    }

    @Test
    public void caseboardPiecesAtTheirTimes() throws Exception {
        Bitmap green = Bitmap.createBitmap(384, 216, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        VideoExportJob film = film(picture("green", green));
        // Stretches the single shot over frames 0-20 so that frame 16, at 1.6 s, still falls
        // inside it.
        film.getShots().set(0, new ShotItem(film.getShots().get(0).source, 0, 20, "static", null));
        ArrayList shots = new ArrayList(Collections.singletonList(new CaseShot(2, "pin", "", "", "", "It began", "", "", "CASE", "", 0.9,
                Collections.emptyList(), "SOLVED", 1.2, new CaseCard("", "Sam", "", 1), 0.6,
                new ArrayList(Collections.singletonList(new CaseArrow("him", 0.25f, 0.3f, 1.0))))));
        ScenePainter painter = (ScenePainter) new ScenePainter(film, shots, 2).invoke(RuntimeEnvironment.getApplication());
        // Frame 3 (0.3 s) comes before any timed piece, frame 9 (0.9 s) comes before the arrow at
        // 1.0 s and the stamp at 1.2 s, and frame 16 (1.6 s) comes after all of them.
        Bitmap before = frame(painter, 3), card = frame(painter, 9), all = frame(painter, 16);
        assertEquals(Color.GREEN, FilmRenderTest.near(before.getPixel(340, 100)));
        assertEquals(Color.WHITE, FilmRenderTest.near(card.getPixel(340, 100)));
        assertFalse(shows(card, RED, 92, 61, 100, 69));
        assertFalse(shows(card, RED, 244, 150, 356, 184));
        assertTrue("arrow", shows(all, RED, 92, 61, 100, 69));
        assertTrue("stamp", shows(all, RED, 244, 150, 356, 184));
        // The white text checked here is already on frame 3, before any timed piece appears.
        assertTrue("script", shows(before, Color.WHITE, 150, 139, 234, 149));

        // The sound: a whoosh at the start, pops for the card and arrow, a thud for the stamp, then quiet.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sfx.wav");
        new SoundPlan(film, shots, 2).invoke(RuntimeEnvironment.getApplication(), wav);
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Each loud window starts just after a piece's time (0.6, 1.0 and 1.2 s); the quiet ones
        // at 0.4, 0.9 and 1.6 s fall between the pieces or after them.
        assertTrue(loud(data, 0.62) && loud(data, 1.01) && loud(data, 1.3));
        assertFalse(loud(data, 0.4) || loud(data, 0.9) || loud(data, 1.6));
    }

    /**
     * Writes the bitmap as a lossless PNG named after name in the cache directory and returns the
     * file; a null bitmap becomes a plain white 384x216 one.
     */
    static File picture(String name, Bitmap bitmap) throws Exception {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(384, 216, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // One second a picture at 10 frames a second.
    static VideoExportJob film(File... pictures) {
        // The shots sit end to end: picture i covers frames i*10 up to i*10+10, e.g. the second
        // picture covers frames 10-20.
        VideoExportJob film = new VideoExportJob(384, 216, 10);
        for (int i = 0; i < pictures.length; i++) film.getShots().add(new ShotItem(pictures[i], i * 10, i * 10 + 10, "static", null));
        return film;
    }

    /**
     * Paints the given frame index through the painter onto a new transparent bitmap of the film's
     * size.
     */
    static Bitmap frame(ScenePainter painter, int index) {
        Bitmap frame = Bitmap.createBitmap(384, 216, Bitmap.Config.ARGB_8888);
        painter.draw(new Canvas(frame), index);
        return frame;
    }

    /**
     * True as soon as any pixel in the half-open box [left, right) x [top, bottom) snaps to the
     * same plain colour as colour; an empty box gives false.
     */
    static boolean shows(Bitmap frame, int colour, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) if (FilmRenderTest.near(frame.getPixel(x, y)) == FilmRenderTest.near(colour)) return true;
        }
        return false;
    }

    // Any sample louder than a whisper in the 20 ms from the given second.
    static boolean loud(ByteBuffer wav, double second) {
        // Starts at byte 44, past the standard WAV header, and reads the data as mono 16-bit at
        // 44100 Hz, so a 20 ms window is about 882 samples; 500 out of 32767 is the loudness
        // threshold.
        for (int i = (int) (second * 44100); i < (int) ((second + 0.02) * 44100); i++) if (Math.abs(wav.getShort(44 + i * 2)) > 500) return true;
        return false;
    }
}
