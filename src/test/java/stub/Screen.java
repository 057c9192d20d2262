package stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import online.belderio.stickfilm.StudioActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppState;

// The host's part for tests and the start: runs the main looper while the app's background work goes on, reads
// the texts on the screen, presses what shows a text, and draws the screen to a PNG.
public final class Screen {
    /** The stub server up and StudioActivity built, once its studio data, account and update check are in. */
    public static ActivityController<StudioActivity> openStudio() throws Exception {
        StubServer.start();
        AppState.status = "";
        AppState.error = "";
        // Left by an earlier test's activity: the wait below is for this one's update check, whose screen refresh
        // would otherwise come after the test has moved on.
        AppState.availableUpdate = null;
        final ActivityController<StudioActivity> controller = Robolectric.buildActivity(StudioActivity.class).setup();
        final StudioActivity studio = controller.get();
        assertTrue(idleUntil(() -> studio.studioData != null && studio.account != null && AppState.availableUpdate != null, 30000));
        return controller;
    }

    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Like idleUntil, but the looper's clock moves on too, so delays and polls in the app's code wake up. */
    public static void runWithClock(BooleanSupplier done) {
        final long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static List<String> texts(View view) {
        final List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static boolean shows(Activity activity, String part) {
        for (String text : texts(root(activity))) if (text.contains(part)) return true;
        return false;
    }

    /** The deepest visible view whose text contains part, or null. */
    public static View find(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View found = find(group.getChildAt(i), part);
                if (found != null) return found;
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return view;
        return null;
    }

    /** Presses the view showing part (or the nearest clickable parent). */
    public static void press(Activity activity, String part) {
        View view = find(root(activity), part);
        if (view == null) throw new AssertionError("nothing shows \"" + part + "\" in " + texts(root(activity)));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void savePng(Activity activity, File file) throws IOException {
        final View root = root(activity);
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
            Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
