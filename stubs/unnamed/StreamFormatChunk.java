// Stands in for Media3's StreamFormatChunk: an AVI 'strf' chunk, the video bitmap header or the audio wave
// format of the stream named by the 'strh' before it.
package unnamed;

public final class StreamFormatChunk implements AviChunk {
    public final int trackType;
    /** Video: width, height and the compression code; audio: channels, sample rate, bits per sample and format tag. */
    public final int[] values;

    private StreamFormatChunk(int trackType, int[] values) {
        this.trackType = trackType;
        this.values = values;
    }

    /** Parses the chunk body for the given track type; null for a type it does not know. */
    public static StreamFormatChunk parseFrom(int trackType, ByteScratch body) {
        if (trackType == 2) {
            body.skipBytes(4);
            int width = body.readLittleEndianInt();
            int height = body.readLittleEndianInt();
            body.skipBytes(4);
            return new StreamFormatChunk(trackType, new int[] {width, height, body.readLittleEndianInt()});
        }
        if (trackType == 1) {
            int formatTag = body.readUnsignedByte() | (body.readUnsignedByte() << 8);
            int channels = body.readUnsignedByte() | (body.readUnsignedByte() << 8);
            int sampleRate = body.readLittleEndianInt();
            body.skipBytes(6);
            int bitsPerSample = body.readUnsignedByte() | (body.readUnsignedByte() << 8);
            return new StreamFormatChunk(trackType, new int[] {channels, sampleRate, bitsPerSample, formatTag});
        }
        return null;
    }

    @Override
    public int getType() {
        return 1718776947;
    }
}
