// Stand-in for Media3's DecoderInputBuffer: one sample's bytes, its time and its flags (4 = end of stream).
package unnamed;

public class PacketRef {
    public int flags;

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    // Appended for AssetLoaderAudioRenderer: the sample's bytes and time, grown to fit a write.
    public java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(0);
    public long timeUs;

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public final boolean isEndOfStream() {
        return (flags & 4) == 4;
    }

    public void ensureSpaceForWrite(int length) {
        int needed = data.position() + length;
        if (data.capacity() < needed) {
            java.nio.ByteBuffer larger = java.nio.ByteBuffer.allocate(needed).order(data.order());
            data.flip();
            larger.put(data);
            data = larger;
        }
    }

    public void clear() {
        flags = 0;
        data.clear();
    }
}
