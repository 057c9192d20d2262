/*
 * Interface for a selection of tracks. Its Factory turns Definitions, a BandwidthMeter, a period
 * id and a timeline into an array of selections. A Definition pairs a TrackGroupInfo with track
 * indices and a type.
 */
package unnamed;

public interface ExoTrackSelection extends TrackSelectionBase {
    void c();

    default void k() {
    }

    default void l() {
    }

    void d(boolean value);

    void e();

    public static interface Factory {
        ExoTrackSelection[] createTrackSelections(Definition[] definitions, BandwidthMeter meter, MediaSource.MediaPeriodId mediaPeriodId, PlaybackTimeline timeline);
    }

    int f();

    Format h();

    int i();

    void j(float speed);


    public static final class Definition {
        public final TrackGroupInfo a;

        public final int[] tracks;

        public final int c;

        public Definition(TrackGroupInfo group, int... tracks) {
            // Without a given type, the type is 0.
            this(group, tracks, 0);
        }

        public Definition(TrackGroupInfo group, int[] tracks, int trackType) {
            // An empty track array is logged as an error with an IllegalArgumentException, but the
            // Definition is still built.
            if (tracks.length == 0) {
                Logger2.d2("ETSDefinition", "Empty tracks are not allowed", new IllegalArgumentException());
            }
            this.a = group;
            this.tracks = tracks;
            this.c = trackType;
        }
    }
}
