/*
 * Parses a fixed-layout header record from a ByteScratch, keeping four int fields and skipping the
 * bytes between them.
 */
package unnamed;

final class BoxHeader implements AviChunk
{
    public final int flags;
    public final int major;
    public final int minor;
    public final int size;
    
    private BoxHeader(final int major, final int flags, final int minor, final int size) {
        this.major = major;
        this.flags = flags;
        this.minor = minor;
        this.size = size;
    }
    
    /**
     * Consumes exactly 40 bytes: an int, 8 skipped, flags, minor, 4 skipped, size, then 12
     * skipped.
     */
    public static BoxHeader read(final ByteScratch byteScratch) {
        final int major = byteScratch.readInt();
        byteScratch.skipBytes(8);
        final int flags = byteScratch.readInt();
        final int minor = byteScratch.readInt();
        byteScratch.skipBytes(4);
        final int size = byteScratch.readInt();
        byteScratch.skipBytes(12);
        return new BoxHeader(major, flags, minor, size);
    }
    
    public boolean hasFlag() {
        // True only when bit 0x10 of flags is set.
        return (this.flags & 0x10) == 0x10;
    }
    
    @Override
    public int getType() {
        return 1751742049;
    }
}
