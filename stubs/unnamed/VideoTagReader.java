// Stands in for Media3's FLV VideoTagPayloadReader: writes each AVC video tag's payload to the track as one sample
// at its composition time, key frames flagged (the config packet, type 0, gives none).
package unnamed;

public final class VideoTagReader {
    private final TrackSink output;

    public VideoTagReader(TrackSink output) {
        this.output = output;
    }

    public boolean consume(ByteScratch data, long timeUs) {
        int header = data.readUnsignedByte();
        int packetType = data.readUnsignedByte();
        int compositionTimeMs = (data.readUnsignedInt24() << 8) >> 8;
        if ((header & 0x0F) != 7 || packetType != 1) {
            return false;
        }
        int size = data.bytesLeft();
        output.sampleData(data, size);
        output.sampleMetadata(timeUs + compositionTimeMs * 1000L, (header >> 4) == 1 ? 1 : 0, size, 0, null);
        return true;
    }
}
