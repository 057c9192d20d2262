/*
 * Checks the films tab against one real kept film. Before each test, ffmpeg makes a short red
 * clip, `StudioExportTask` turns it into a kept film folder, and two blank pictures are written
 * where `fileAt` points. Then the tab is opened. One test follows the list, the posters, playback
 * and a MediaStore save. The other forces SDK 28 and drives the storage permission answer by hand,
 * first denied, then granted.
 */
package online.belderio.stickfilm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stub.Screen;
import stub.StubServer;
import unnamed.AppState;
import unnamed.StudioExportTask;

// J22 the films tab: the kept films listed with their posters, one opened and played, saved to the gallery
// (through MediaStore, or below Android 10 after the storage permission's answer), the last film's pictures small.
@RunWith(RobolectricTestRunner.class)
public class FilmsTabTest {
    StudioActivity studio;
    /**
     * The folder the export task returned. The tests read its `film.mp4` and name the gallery copy
     * after the folder.
     */
    File kept;

    @Before
    public void keepAFilm() throws Exception {
        StubServer.start();
        AppState.status = "";
        studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        // Idles the main looper until the studio data has loaded, giving up after 30 seconds.
        assertTrue(Screen.idleUntil(() -> studio.studioData != null, 30000));
        final File made = new File(studio.rootDir, "made.mp4");
        // Needs `ffmpeg` on the path and a zero exit code. The lavfi colour source gives a red
        // 160x90 clip of 2 s at 10 fps. Those 2 s reappear in the list label "(2.0 s)".
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=160x90:d=2:r=10",
            "-c:v", "mpeg4", made.getPath()).inheritIO().start().waitFor());
        // The extra spaces and the line break are there on purpose. The list later has to show
        // them collapsed, as "A cat finds a hat.".
        studio.script = "A cat   finds\na hat.";
        // `runBlocking` runs the export task on this thread until it ends, so the kept folder
        // exists before the tab opens.
        kept = (File) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new StudioExportTask(studio, made, null, 5));
        // `FileOutputStream` does not create missing folders, so the folder is made before the
        // pictures are written.
        new File(studio.dir, "pics").mkdirs();
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(studio.fileAt(i))) {
                // A zeroed pixel array gives a fully transparent 90x60 bitmap. The test expects it
                // back at 30 wide, a third of 90.
                Bitmap.createBitmap(new int[90 * 60], 90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Screen.press(studio, "Films");
    }

    /**
     * Walks the tree depth-first, parents before children in child order. The root itself counts
     * if it matches, so results follow screen order.
     */
    static <T extends View> List<T> views(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    // The pictures shown, in their order on the screen.
    List<Bitmap> pictures() {
        final List<Bitmap> shown = new ArrayList<>();
        for (ImageView view : views(Screen.root(studio), ImageView.class)) {
            // Only bitmap drawables count. Image views holding other drawables, such as icons from
            // vector resources, are skipped.
            if (view.getDrawable() instanceof BitmapDrawable) shown.add(((BitmapDrawable) view.getDrawable()).getBitmap());
        }
        return shown;
    }

    @Test
    public void listsOpensPlaysAndSavesAKeptFilm() throws Exception {
        assertTrue(Screen.shows(studio, "1 FILMS"));
        // The pictures of the last film come small (a third of their size), above the list with its poster.
        assertTrue(Screen.idleUntil(() -> pictures().size() == 3, 30000));
        assertEquals(30, pictures().get(0).getWidth());
        final Bitmap poster = pictures().get(2);
        // 480x270 is three times the 160x90 source clip.
        assertEquals(480, poster.getWidth());
        assertEquals(270, poster.getHeight());
        // The centre pixel is tested against thresholds, not exact red, because mpeg4 encoding
        // shifts colours slightly.
        assertTrue(Color.red(poster.getPixel(240, 135)) > 200 && Color.green(poster.getPixel(240, 135)) < 60);

        // The list label is the collapsed script with the clip length. Pressing it opens the film.
        Screen.press(studio, "A cat finds a hat. (2.0 s)");
        final VideoView player = views(Screen.root(studio), VideoView.class).get(0);
        final ShadowVideoView playing = shadowOf(player);
        assertEquals(new File(kept, "film.mp4").getPath(), playing.getVideoPath());
        // START means playback was asked for, not just that a path was set.
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());

        shadowOf(studio.getContentResolver()).setNextDatabaseIdForInserts(0); // the gallery entry made next is number 1
        final ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Output to the entry's URI ending in /1 is caught in this buffer. It must be registered
        // before the press, so the bytes the app writes land here.
        shadowOf(studio.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        Screen.press(studio, "Save to gallery");
        assertEquals("The film is saved to the gallery.", ShadowToast.getTextOfLatestToast());
        // The first insert is the gallery entry. Its display name is the kept folder's name plus
        // `.mp4`.
        assertEquals(kept.getName() + ".mp4", shadowOf(studio.getContentResolver()).getInsertStatements().get(0).getContentValues()
            .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(new File(kept, "film.mp4").toPath()), gallery.toByteArray());
    }

    @Test
    public void belowAndroid10TheGalleryWaitsForTheStoragePermission() throws Exception {
        // `find` matches by containment, so the title alone, without the duration, opens the film.
        Screen.press(studio, "A cat finds a hat.");
        final int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-Android-10 path. The real value is put back in `finally` because
        // `SDK_INT` is a static field shared with later tests in this process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // On this path the copy is expected as a plain file in the public Movies folder.
            final File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), kept.getName() + ".mp4");
            final ShadowActivity screen = shadowOf(studio);
            // Denied first, then granted. Each press asks again, so the second round shows a
            // refusal leaves the next attempt open.
            for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
                Screen.press(studio, "Save to gallery");
                final ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
                assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
                // Answers with the request code and permissions that were asked for, as the system
                // would.
                studio.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
                assertEquals(answer == PackageManager.PERMISSION_GRANTED, gallery.isFile());
                assertEquals(answer == PackageManager.PERMISSION_GRANTED ? "The film is saved to the gallery." : "Allow storage to save the film to the gallery.",
                    ShadowToast.getTextOfLatestToast());
            }
            // After the granted round, the gallery file is a byte-for-byte copy of the kept film.
            assertArrayEquals(Files.readAllBytes(new File(kept, "film.mp4").toPath()), Files.readAllBytes(gallery.toPath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
