// Stand-in for Media3's HardwareBufferJniWrapper: copies a bitmap's pixels into a HardwareBuffer (a native copy
// in the library, so its caller hands one in).
package unnamed;

import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;

public interface HardwareBufferJniWrapper {
    boolean copyToBuffer(Bitmap bitmap, HardwareBuffer buffer);
}
