/*
 * ExtractorOutput whose endTracks and seekMap ignore their input and whose track returns a new
 * NoOpTrackSink on each call.
 */
package unnamed;

public final class NoOpExtractorOutput implements ExtractorOutput {
    @Override
    public void endTracks() {
    }
    @Override
    public void seekMap(SeekMap seekMap) {
    }
    @Override
    public TrackSink track(int id, int type) {
        return new NoOpTrackSink();
    }
}
