/*
 * Renders tiny three-second films through FilmHelpers and inspects the results with ffmpeg and
 * ffprobe. project writes three 160x90 pictures in red, green and blue, plus a three-second sine
 * voice.wav, into the current project folder. render turns them into three one-second shots with
 * per-engine data, writes job.json with FilmHelpers.writeJobFile, and runs FilmHelpers.renderFilm
 * on its own thread until film.mp4 exists. seconds and frame read back the duration and single
 * frames, and near and shows compare pixels after snapping them to plain colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.Screen;
import stub.StubServer;

// J17: job.json (FilmHelpers.writeJobFile) to film.mp4 (FilmHelpers.renderFilm), a tiny film per engine.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilmRenderTest {
    /**
     * Shot i's picture is filled with COLOURS[i], so a frame in second i shows that colour
     * wherever nothing is drawn over it.
     */
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    @Test
    public void picturesFilmWithCaptions() throws Exception {
        File dir = project();
        // A caption sheet for a 160-wide frame, with one style, "big", filled yellow, and one
        // event from 0 to 3 s at y 75 holding the single word HELLO.
        JSONObject sheet = new JSONObject("{w:160,styles:{big:{font:'Arial',size:30,fill:'#FFFF00',edge_w:2}},"
                + "events:[{st:'big',s:0,e:3,y:75,t:[{w:'HELLO',kf:100}]}]}");
        render(dir, "", sheet, null);
        // Three one-second shots make three seconds; the 0.15 s margin allows for rounding in the
        // encoder.
        assertEquals(3.0, seconds(dir), 0.15);
        for (int i = 0; i < 3; i++) {
            // The middle of each second (0.5, 1.5 and 2.5 s) falls well inside shot i.
            Bitmap frame = frame(dir, i + 0.5);
            assertEquals(COLOURS[i], near(frame.getPixel(80, 20)));
            // Rows 60-89 of the 90-pixel frame, the lower part, where the caption at y 75 sits.
            assertTrue("caption shows", shows(frame, Color.YELLOW, 60, 90));
        }
    }

    @Test
    public void techcompare() throws Exception {
        File dir = project();
        // Each JSONObject becomes the "techcompare" entry of one shot's extras, in shot order.
        render(dir, "techcompare", null, new JSONObject[] {
                new JSONObject("{kind:'scene',names:['Red one'],section:'Look'}"),
                new JSONObject("{kind:'table',table:{cols:['A','B'],rows:[['1','2'],['3','4']],hl:1}}"),
                new JSONObject("{kind:'bars',bars:{cols:['A','B'],values:[3,5],shown:['3','5'],best:1,head:'Speed'}}")});
        assertEquals(3.0, seconds(dir), 0.15);
        assertEquals(Color.RED, near(frame(dir, 0.9).getPixel(80, 45)));     // the shot's picture
        assertTrue("table head", shows(frame(dir, 1.9), Color.BLUE, 10, 30));
        assertTrue("best bar", shows(frame(dir, 2.9), Color.GREEN, 40, 70));
    }

    @Test
    public void manga() throws Exception {
        File dir = project();
        render(dir, "manga", null, new JSONObject[] {
                new JSONObject("{title:'Big day',subtitle:'one'}"),
                new JSONObject("{words:[{w:'We',s:0},{w:'won',s:0.3}],hot:['we won!'],box:'Score',box_at:0.2}"),
                new JSONObject("{corners:[{t:'Later',pos:'tl',red:true}],labels:[{t:'Cup',to:[0.5,0.5],from:[0.2,0.8],at:0.1}],pill:'End'}")});
        assertEquals(3.0, seconds(dir), 0.15);
        assertEquals(Color.RED, near(frame(dir, 0.9).getPixel(80, 40)));    // the shot's picture
        assertTrue("hot word in red", shows(frame(dir, 1.9), Color.RED, 60, 85));
        assertTrue("label arrow", shows(frame(dir, 2.9), Color.WHITE, 25, 60));
    }

    @Test
    public void doodleAndCaseboard() throws Exception {
        File dir = project();
        render(dir, "doodle", null, new JSONObject[] {
                new JSONObject("{bubble:'Hi',at:0,words:[{w:'One',s:0}]}"),
                new JSONObject("{stamp:'DONE',at:0.2,section:'Two'}"),
                new JSONObject("{mark:'3',time:'9:00'}")});
        assertEquals(3.0, seconds(dir), 0.15);
        assertEquals(Color.WHITE, near(frame(dir, 0.9).getPixel(52, 40)));  // the bubble
        assertTrue("stamp", shows(frame(dir, 1.9), Color.RED, 30, 60));

        // The second render writes over the same film.mp4 in the same folder.
        render(dir, "caseboard", null, new JSONObject[] {
                new JSONObject("{kind:'title',title:'Case'}"),
                new JSONObject("{kind:'pin',sticky:'Who?',sticky_at:0.5,card:{big:'Sam'}}"),
                new JSONObject("{kind:'wall'}")});
        assertEquals(3.0, seconds(dir), 0.15);
        // At 1.2 s the green second shot is 0.2 s in, before its sticky note at 0.5 s; at 1.9 s it
        // is 0.9 s in, and the note covers the point.
        assertEquals(Color.GREEN, near(frame(dir, 1.2).getPixel(20, 65)));  // the picture, before the note
        assertEquals(Color.YELLOW, near(frame(dir, 1.9).getPixel(20, 65))); // the sticky note
        Bitmap wall = frame(dir, 2.9);
        assertEquals(Color.RED, near(wall.getPixel(28, 24)));                // every shot on the wall
        assertEquals(Color.GREEN, near(wall.getPixel(63, 24)));
    }

    // ---- helpers
    static File project() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "projects/current");
        new File(dir, "pics").mkdirs();
        for (int i = 0; i < 3; i++) {
            Bitmap picture = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            picture.eraseColor(COLOURS[i]);
            // Names the files pic_001 to pic_003, numbered from 1, so shot 0's picture is
            // pic_001.png.
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("pics/pic_%03d.png", i + 1)))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // ffmpeg's sine source with d=3 gives a three-second tone, the same length as the three
        // shots.
        run(dir, "ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=3", "voice.wav");
        return dir;
    }

    static void render(File dir, String engine, JSONObject sheet, JSONObject[] data) throws Exception {
        ArrayList<Shot> shots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            JSONObject extras = new JSONObject();
            // Without data each shot's extras stay empty; with data, shot i gets data[i] under the
            // engine's name.
            if (data != null) extras.put(engine, data[i]);
            // Shot i spans seconds i to i+1, so three shots cover 0-3 s.
            shots.add(new Shot(i, i + 1, "shot " + i, "", "static", extras));
        }
        JSONObject info = new JSONObject();
        if (sheet != null) info.put("caption_sheet", sheet);
        // The frame size, 160x90, matches the pictures, and at 10 frames a second three seconds
        // are 30 frames.
        JSONObject settings = new JSONObject().put("w", 160).put("h", 90).put("fps", 10);
        FilmHelpers.writeJobFile(dir, new FilmRecipe(settings, shots, new JSONArray(), false, engine, "", info), "voice.wav");
        Context context = RuntimeEnvironment.getApplication();
        StubServer.start();
        final Throwable[] failure = new Throwable[1];
        // renderFilm is a suspend function, so it runs under runBlocking on a worker thread while
        // this thread idles the screen for up to 120 s; any throwable is kept and rethrown as an
        // AssertionError once the thread ends.
        Thread thread = new Thread(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> FilmHelpers.renderFilm(context, dir, new File(dir, "film.mp4"), null, cont));
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        Screen.idleUntil(() -> !thread.isAlive(), 120000);
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertTrue(new File(dir, "film.mp4").isFile());
    }

    static double seconds(File dir) throws Exception {
        // With csv=p=0, ffprobe prints the duration as one bare number, e.g. "3.000000", which is
        // parsed after the trailing newline is trimmed.
        return Double.parseDouble(run(dir, "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", "film.mp4").trim());
    }

    static Bitmap frame(File dir, double at) throws Exception {
        // -ss before -i seeks in the input, -frames:v 1 writes one frame, and -y lets each call
        // overwrite frame.png.
        run(dir, "ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(at), "-i", "film.mp4", "-frames:v", "1", "frame.png");
        return BitmapFactory.decodeFile(new File(dir, "frame.png").getPath());
    }

    static boolean shows(Bitmap frame, int colour, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            // Scans every column in rows [top, bottom), so where a drawn element sits along x does
            // not matter.
            for (int x = 0; x < frame.getWidth(); x++) if (near(frame.getPixel(x, y)) == colour) return true;
        }
        return false;
    }

    // The nearest of the plain colours (video coding shifts them a little).
    static int near(int c) {
        // Each channel snaps to 0 or 255 at a threshold of 128, e.g. a coded (250, 247, 12)
        // becomes Color.YELLOW, so only such plain colours can be compared.
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }

    static String run(File dir, String... command) throws Exception {
        // Runs the command in dir with stderr merged into stdout, so a failing command's output
        // becomes the assertion's message.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // All output is read before waitFor, so the process cannot stall on a full pipe.
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
