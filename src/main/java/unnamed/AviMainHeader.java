/*
 * Parses a fixed-layout header record from a ByteScratch, keeping four int fields and skipping the
 * bytes between them.
 */
package unnamed;

final class AviMainHeader implements AviChunk
{
    public final int flags;
    public final int frameDurationUs;
    public final int totalFrames;
    public final int streams;
    
    private AviMainHeader(final int frameDurationUs, final int flags, final int totalFrames, final int streams) {
        this.frameDurationUs = frameDurationUs;
        this.flags = flags;
        this.totalFrames = totalFrames;
        this.streams = streams;
    }
    
    /**
     * Consumes exactly 40 bytes: an int, 8 skipped, flags, totalFrames, 4 skipped, streams, then 12
     * skipped.
     */
    public static AviMainHeader read(final ByteScratch byteScratch) {
        final int frameDurationUs = byteScratch.readInt();
        byteScratch.skipBytes(8);
        final int flags = byteScratch.readInt();
        final int totalFrames = byteScratch.readInt();
        byteScratch.skipBytes(4);
        final int streams = byteScratch.readInt();
        byteScratch.skipBytes(12);
        return new AviMainHeader(frameDurationUs, flags, totalFrames, streams);
    }
    
    public boolean hasIndex() {
        // True only when bit 0x10 of flags is set.
        return (this.flags & 0x10) == 0x10;
    }
    
    @Override
    public int getType() {
        return 1751742049;
    }
}
