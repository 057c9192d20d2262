// Stand-in for the shrunk kotlinx-coroutines builder bridges (launch$default) and small UI helpers the app calls
// through one class; the coroutine work is handed on to kotlinx.coroutines.
package unnamed;

import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** launch(scope, ctx, block) with Kotlin's default mask: bit 1 = ctx defaulted, bit 2 = start defaulted. */
    public static Job launch(CoroutineScope scope, CoroutineContext ctx, Function2 block, int mask) {
        CoroutineContext context = ctx == null || (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : ctx;
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    /** Banner text on the dark screens: light, readable, padded. */
    public static void styleView(TextView view) {
        float density = view.getResources().getDisplayMetrics().density;
        int pad = (int) (14.0f * density);
        view.setTextColor(0xFFE8ECEF);
        view.setTextSize(15.0f);
        view.setPadding(pad, pad, pad, pad);
    }

    /** Keeps a root container clear of the status and navigation bars. */
    public static void styleContainer(LinearLayout box) {
        box.setOnApplyWindowInsetsListener((View view, WindowInsets insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        box.requestApplyInsets();
    }

    /** Lays a screen's root out clear of the system bars, as styleContainer. */
    public static void setupRoot(LinearLayout root) {
        styleContainer(root);
    }

    /** androidx.appcompat's AppCompatResources.getDrawable: the drawable resource id in the context's theme. */
    public static android.graphics.drawable.Drawable getDrawable(android.content.Context context, int resId) {
        return context.getDrawable(resId);
    }

    /**
     * androidx.emoji2's MetadataListReader.read: the "Emji" data of the font's OpenType meta table (MultiTaskRunnable
     * kind 21).
     */
    public static java.nio.ByteBuffer readMetadata(java.nio.MappedByteBuffer font) throws java.io.IOException {
        java.nio.ByteBuffer buffer = font.duplicate().order(java.nio.ByteOrder.BIG_ENDIAN);
        buffer.position(4);
        int tables = buffer.getShort() & 0xFFFF;
        buffer.position(12);
        for (int i = 0; i < tables; i++) {
            int tag = buffer.getInt();
            buffer.getInt();
            int offset = buffer.getInt();
            buffer.getInt();
            if (tag == 0x6D657461) {
                buffer.position(offset + 12);
                int maps = buffer.getInt();
                for (int j = 0; j < maps; j++) {
                    int mapTag = buffer.getInt();
                    int dataOffset = buffer.getInt();
                    buffer.getInt();
                    if (mapTag == 0x456D6A69) {
                        buffer.position(offset + dataOffset);
                        return buffer.slice().order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    }
                }
            }
        }
        throw new java.io.IOException("Cannot read metadata.");
    }
}
