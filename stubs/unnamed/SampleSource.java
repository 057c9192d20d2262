// Stands in for the Media3 player's source of samples and its listener, which is told each sample's format and
// times (CallbackAdapter).
package unnamed;

public interface SampleSource {
    interface Listener {
        void onSample(SampleSource source, TrackFormat format, long timeUs, long durationUs);
    }
}
