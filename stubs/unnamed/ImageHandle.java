// Stand-in for Media3's HardwareBufferFrame: a frame held as a HardwareBuffer (or, before conversion, with a Bitmap
// as its value). It is counted: acquire adds a user, and when the last user releases it, its release callback runs
// on its executor.
package unnamed;

import android.hardware.HardwareBuffer;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageHandle {
    public final HardwareBuffer buffer;
    public final Object value;
    public final long offsetX;
    public final long offsetY;
    public final float scale;
    public final int rotation;
    private final Object extras;
    private final Executor releaseExecutor;
    private final Runnable releaseCallback;
    private final AtomicInteger users = new AtomicInteger(1);

    private ImageHandle(ImageHandleBuilder builder) {
        this.buffer = builder.buffer;
        this.value = builder.value;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.scale = builder.scale;
        this.rotation = builder.rotation;
        this.extras = builder.extras;
        this.releaseExecutor = builder.releaseExecutor;
        this.releaseCallback = builder.releaseCallback;
    }

    public Object extras() {
        return extras;
    }

    public ImageHandle acquire() {
        users.incrementAndGet();
        return this;
    }

    public void release(ReleaseToken token) {
        if (users.decrementAndGet() == 0) {
            releaseExecutor.execute(releaseCallback);
        }
    }

    public static final class ImageHandleBuilder {
        private final HardwareBuffer buffer;
        private final Executor releaseExecutor;
        private final Runnable releaseCallback;
        private Object value;
        private long offsetX;
        private long offsetY;
        private float scale = 1f;
        private int rotation;
        private Object extras;

        public ImageHandleBuilder(HardwareBuffer buffer, Executor releaseExecutor, Runnable releaseCallback) {
            this.buffer = buffer;
            this.releaseExecutor = releaseExecutor;
            this.releaseCallback = releaseCallback;
        }

        public ImageHandleBuilder source(Object value) {
            this.value = value;
            return this;
        }

        public ImageHandleBuilder offsetX(long offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ImageHandleBuilder offsetY(long offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ImageHandleBuilder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public ImageHandleBuilder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ImageHandleBuilder extras(Object extras) {
            this.extras = extras;
            return this;
        }

        public ImageHandle build() {
            return new ImageHandle(this);
        }
    }
}
