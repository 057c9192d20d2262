/*
 * ExtractorOutput whose f and u ignore their input and whose q returns a new NoOpTrackSink on each
 * call.
 */
package unnamed;

public final class NoOpListener implements ExtractorOutput {
    @Override
    public void f() {
    }
    @Override
    public void u(SeekMap event) {
    }
    @Override
    public TrackSink q(int id, int type) {
        return new NoOpTrackSink();
    }
}
