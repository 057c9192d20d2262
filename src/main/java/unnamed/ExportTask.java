/*
 * Serves as a two-argument callback whose meaning is picked by mode. In mode 0 it writes a bitmap
 * as a lossless PNG into the directory held in dir, but only when the bitmap's index is in the
 * payload set. In any other mode it resolves the payload filename against dir and copies that
 * file to the destination passed as the second argument. Any throwable, checked or not, leaves
 * invoke unwrapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;

public final class ExportTask implements Function2 {
    public final int mode;
    public final Object payload;
    public final File dir;

    public ExportTask(Object payload, File dir, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.dir = dir;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        try {
            switch (mode) {
                case 0:
                    Set dumpFrames = (Set) payload;
                    Integer index = (Integer) first;
                    Bitmap bitmap = (Bitmap) second;

                    // Indices not in the set are ignored, so only selected frames are written; a
                    // repeated index overwrites the same dump_<index>.png.
                    if (dumpFrames.contains(index)) {
                        File dumpFile = new File(dir, "dump_" + index + ".png");
                        // try-with-resources closes the stream even when compress throws.
                        try (FileOutputStream out = new FileOutputStream(dumpFile)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                    return Unit.INSTANCE;

                default:
                    String filename = (String) payload;
                    Context context = (Context) first;
                    File dest = (File) second;

                    context.getClass(); // Explicit null check
                    File src = FilesKt.resolve(dir, filename);
                    FilesKt.copyTo(src, dest, true, 8192);
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            // Callers write throw before the call, so the compiler knows this path never completes
            // normally.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
