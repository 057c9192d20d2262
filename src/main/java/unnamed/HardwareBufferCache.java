/*
 * Keeps an entry per HardwareBuffer in a ConcurrentHashMap so threads can share it, and holds the
 * BufferPool given at construction.
 */
package unnamed;

import android.hardware.HardwareBuffer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HardwareBufferCache {
    private final Map<HardwareBuffer, BufferEntry> buffers;
    private final BufferPool bufferPool;

    public HardwareBufferCache(BufferPool bufferPool) {
        this.bufferPool = bufferPool;
        this.buffers = new ConcurrentHashMap<>();
    }
}
