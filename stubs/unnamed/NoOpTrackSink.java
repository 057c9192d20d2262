// Stand-in for Media3's DiscardingTrackOutput: takes a track's data and keeps none of it.
package unnamed;

public final class NoOpTrackSink implements TrackSink {
    @Override
    public void format(Format format) {
    }

    @Override
    public void endTrack(long durationUs) {
    }

    @Override
    public void sampleData(ByteScratch data, int length) {
        data.skipBytes(length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
    }
}
