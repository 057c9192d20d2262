// Stands in for Media3's AviStreamHeaderChunk: an AVI 'strh' chunk (stream type, timing and length).
package unnamed;

public final class StreamHeaderChunk implements AviChunk {
    public final int streamType;
    public final int initialFrames;
    public final int scale;
    public final int rate;
    public final int length;
    public final int suggestedBufferSize;

    private StreamHeaderChunk(int streamType, int initialFrames, int scale, int rate, int length, int suggestedBufferSize) {
        this.streamType = streamType;
        this.initialFrames = initialFrames;
        this.scale = scale;
        this.rate = rate;
        this.length = length;
        this.suggestedBufferSize = suggestedBufferSize;
    }

    /** Parses the chunk body. */
    public static StreamHeaderChunk parseFrom(ByteScratch body) {
        int streamType = body.readLittleEndianInt();
        body.skipBytes(12);
        int initialFrames = body.readLittleEndianInt();
        int scale = body.readLittleEndianInt();
        int rate = body.readLittleEndianInt();
        body.skipBytes(4);
        int length = body.readLittleEndianInt();
        int suggestedBufferSize = body.readLittleEndianInt();
        // Unlike Media3, whose parser also skips the last eight bytes (quality and sample size),
        // this stub leaves the body before them.
        return new StreamHeaderChunk(streamType, initialFrames, scale, rate, length, suggestedBufferSize);
    }

    /** The track type: 1 audio ('auds'), 2 video ('vids'), 3 text ('txts'), -1 other. */
    public int getTrackType() {
        switch (streamType) {
            case 0x73647561:
                return 1;
            case 0x73646976:
                return 2;
            case 0x73747874:
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public int getType() {
        return 1752331379;
    }
}
