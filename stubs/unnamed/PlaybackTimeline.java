// Stand-in for Media3's Timeline: named only as a type by MediaSource and ExoTrackSelection.
package unnamed;

public abstract class PlaybackTimeline {
}
