/*
 * Turns bitmap-backed image handles into handles that carry a HardwareBuffer, and keeps one
 * converted buffer cached for the last bitmap seen so that repeated frames of the same unchanged
 * bitmap reuse it. wrapBitmap checks the cache under the lock on this. It rebuilds the buffer when
 * the bitmap object or its generation id differs, then returns a new handle built on an acquired
 * reference to the cached one. close releases the cached handle and shuts the executor down, after
 * which wrapBitmap fails its state check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import android.os.Build;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class BitmapBufferCache implements AutoCloseable {
    private static final Duration TIMEOUT = Duration.ofMillis(500L);
    private final HardwareBufferJniWrapper jniWrapper;
    private final ExecutorService executor;
    private final Executor callbackExecutor;
    /**
     * cachedBitmap, cachedGeneration and cachedResult are set together in wrapBitmap and cleared
     * together in close, always while holding the lock on this.
     */
    private Bitmap cachedBitmap;
    private int cachedGeneration;
    private final ErrorListener<VideoFrameProcessingException> errorListener;
    private ImageHandle cachedResult;

    public BitmapBufferCache(HardwareBufferJniWrapper jniWrapper, ExecutorService executorService, Executor executor, ErrorListener<VideoFrameProcessingException> errorListener) {
        this.jniWrapper = jniWrapper;
        this.executor = executorService;
        this.callbackExecutor = executor;
        this.errorListener = errorListener;
    }

    /**
     * Allocates a one-layer buffer the size of the bitmap and copies the pixels in through the
     * JNI wrapper; the boolean result of the copy goes through FilmHelpers.checkState before the
     * buffer is returned.
     */
    private static HardwareBuffer createHardwareBuffer(Bitmap bitmap, HardwareBufferJniWrapper jniWrapper) {
        HardwareBuffer buffer = HardwareBuffer.create(
                bitmap.getWidth(),
                bitmap.getHeight(),
                HardwareBuffer.RGBA_8888,
                1,
                819);
        FilmHelpers.checkState(jniWrapper.copyToBuffer(bitmap, buffer));
        return buffer;
    }

    private void releaseBuffer(HardwareBuffer buffer, ReleaseToken token) {
        this.closeBuffer(buffer, token);
    }

    public static void releaseHardwareBuffer(BitmapBufferCache cache, HardwareBuffer buffer) {
        cache.releaseBuffer(buffer, null);
    }

    public static void releasePair(ImageHandle acquired, ImageHandle original) {
        releasePairWithToken(acquired, original, null);
    }

    /**
     * The first handle is released with the given token and the second always with null.
     */
    private static void releasePairWithToken(ImageHandle acquired, ImageHandle original, ReleaseToken token) {
        acquired.release(token);
        original.release(null);
    }

    private void closeBuffer(HardwareBuffer buffer, ReleaseToken token) {
        buffer.close();
    }

    @Override
    public void close() {
        synchronized (this) {
            // With nothing cached, only the executor shutdown runs; the isShutdown guard means
            // repeated close calls shut it down once.
            if (this.cachedResult != null) {
                this.cachedResult.release(null);
                this.cachedResult = null;
                this.cachedBitmap = null;
                this.cachedGeneration = 0;
            }

            if (!this.executor.isShutdown()) {
                this.executor.shutdown();
            }
        }
    }

    public ImageHandle wrapBitmap(ImageHandle handle) {
        // Handles that already have a buffer, or whose value is not a Bitmap, pass through
        // untouched and share no state with the cache.
        if (handle.buffer != null || !(handle.value instanceof Bitmap)) {
            return handle;
        } else {
            Bitmap bitmap = (Bitmap) handle.value;
            ImageHandle acquired;
            synchronized (this) {
                // Once close has shut the executor down, further wrapping is refused here.
                FilmHelpers.checkState(!this.executor.isShutdown());
                // A different bitmap, or the same one changed since, drops the cached buffer.
                if (this.cachedResult != null && (this.cachedBitmap != bitmap || this.cachedGeneration != bitmap.getGenerationId())) {
                    this.cachedResult.release(null);
                    this.cachedResult = null;
                }
                if (this.cachedResult == null) {
                    HardwareBuffer buffer = null;
                    try {
                        // On API 31 and up, a HARDWARE bitmap gives its own buffer and any other
                        // config is first copied to HARDWARE. Below 31, or when that yields null,
                        // the branch below copies the pixels into a new buffer instead, converting
                        // a HARDWARE bitmap to ARGB_8888 first.
                        buffer = Build.VERSION.SDK_INT >= 31
                                ? (bitmap.getConfig() == Bitmap.Config.HARDWARE
                                ? bitmap.getHardwareBuffer()
                                : bitmap.copy(Bitmap.Config.HARDWARE, false).getHardwareBuffer())
                                : null;
                        if (buffer == null) {
                            buffer = (bitmap.getConfig() == Bitmap.Config.HARDWARE
                                    ? createHardwareBuffer(bitmap.copy(Bitmap.Config.ARGB_8888, false), this.jniWrapper)
                                    : createHardwareBuffer(bitmap, this.jniWrapper));
                        }
                        this.cachedBitmap = bitmap;
                        this.cachedResult = new ImageHandle.ImageHandleBuilder(buffer, DirectExecutor.INSTANCE, new DeferredTask(this, 5, buffer)).build();
                        // Recording the generation id lets the check above catch pixels changed in
                        // place on the same Bitmap object.
                        this.cachedGeneration = bitmap.getGenerationId();
                    } catch (IllegalStateException ex) {
                        if (buffer != null) buffer.close();
                        throw ex;
                    }
                }

                // Acquiring inside the lock means close cannot release the cached handle between
                // the check above and this acquire.
                acquired = Objects.requireNonNull(this.cachedResult).acquire();
            }

            // The returned handle uses the acquired buffer and copies offsets, scale, rotation and
            // extras from the input; its DeferredTask is given the acquired handle and the
            // original one.
            return new ImageHandle.ImageHandleBuilder(
                    Objects.requireNonNull(acquired.buffer),
                    DirectExecutor.INSTANCE,
                    new DeferredTask(acquired, 6, handle))
                    .offsetX(handle.offsetX)
                    .source(bitmap)
                    .scale(handle.scale)
                    .offsetY(handle.offsetY)
                    .rotation(handle.rotation)
                    .extras(handle.extras())
                    .build();
        }
    }
}
