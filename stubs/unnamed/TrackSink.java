// Stand-in for Media3's TrackOutput: receives one track's format, sample bytes and sample metadata.
package unnamed;

public interface TrackSink {
    void format(Format format);

    void endTrack(long durationUs);

    void sampleData(ByteScratch data, int length);

    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
