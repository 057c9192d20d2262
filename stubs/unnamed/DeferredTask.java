// Stand-in for the release callbacks of Media3's BitmapToHardwareBufferProcessor (BitmapBufferCache):
// kind 5 closes the cached buffer, kind 6 releases the acquired cached frame and the input frame.
package unnamed;

import android.hardware.HardwareBuffer;

public final class DeferredTask implements Runnable {
    private final Object owner;
    private final int kind;
    private final Object arg;

    public DeferredTask(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 5) {
            BitmapBufferCache.releaseHardwareBuffer((BitmapBufferCache) owner, (HardwareBuffer) arg);
        } else {
            BitmapBufferCache.releasePair((ImageHandle) owner, (ImageHandle) arg);
        }
    }
}
