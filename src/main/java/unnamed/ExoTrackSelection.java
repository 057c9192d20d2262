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

    void onPlayWhenReadyChanged(boolean playWhenReady);

    void e();

    public static interface Factory {
        ExoTrackSelection[] createTrackSelections(Definition[] definitions, BandwidthMeter meter, MediaSource.MediaPeriodId mediaPeriodId, PlaybackTimeline timeline);
    }

    int f();

    Format getSelectedFormat();

    int i();

    void onPlaybackSpeed(float speed);


    public static final class Definition {
        public final TrackGroupInfo group;

        public final int[] tracks;

        public final int type;

        public Definition(TrackGroupInfo group, int... tracks) {
            // Without a given type, the type is 0.
            this(group, tracks, 0);
        }

        public Definition(TrackGroupInfo group, int[] tracks, int trackType) {
            // An empty track array is logged as an error with an IllegalArgumentException, but the
            // Definition is still built.
            if (tracks.length == 0) {
                MediaLog.error("ETSDefinition", "Empty tracks are not allowed", new IllegalArgumentException());
            }
            this.group = group;
            this.tracks = tracks;
            this.type = trackType;
        }
    }
}
