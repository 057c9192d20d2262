// Stands in for Media3's FLV AudioTagPayloadReader: writes each audio tag's payload to the track as one sample
// (an AAC tag's config packet, type 0, gives none).
package unnamed;

public final class AudioTagReader {
    private final TrackSink output;

    public AudioTagReader(TrackSink output) {
        this.output = output;
    }

    public boolean consume(ByteScratch data, long timeUs) {
        int format = data.readUnsignedByte() >> 4;
        if (format == 10 && data.readUnsignedByte() == 0) {
            return false;
        }
        int size = data.bytesLeft();
        output.sampleData(data, size);
        output.sampleMetadata(timeUs, 1, size, 0, null);
        return true;
    }
}
