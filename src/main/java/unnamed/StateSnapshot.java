/*
 * Holds per-slot renderer configurations and track selections in two arrays of equal length, plus
 * tracks and an info object. The arrays are compared slot by slot, and tracks and info play no part
 * in matching.
 */
package unnamed;

import java.util.Objects;

public final class StateSnapshot {
    public final RendererConfiguration[] rendererConfigurations;
    public final Object info;
    public final ExoTrackSelection[] selections;
    public final Tracks tracks;
    public final int count;

    public StateSnapshot(RendererConfiguration[] rendererConfigurations, ExoTrackSelection[] selections, Tracks tracks, Object info) {
        FilmHelpers.checkArgument(rendererConfigurations.length == selections.length);
        this.rendererConfigurations = rendererConfigurations;
        // Only selections is cloned. The rendererConfigurations array is kept as passed, so later
        // writes to it by the caller show up in the snapshot.
        this.selections = (ExoTrackSelection[]) selections.clone();
        this.tracks = tracks;
        this.info = info;
        this.count = rendererConfigurations.length;
    }

    public boolean matches(StateSnapshot other) {
        // Snapshots with different slot counts never match; otherwise every slot must pass sameAt.
        if (other == null || other.selections.length != this.selections.length) {
            return false;
        }
        for (int i = 0; i < this.selections.length; i++) {
            if (!sameAt(other, i)) {
                return false;
            }
        }
        return true;
    }

    public boolean sameAt(StateSnapshot other, int index) {
        // Objects.equals counts two nulls as equal, so slots that are empty in both snapshots
        // still match.
        return other != null && Objects.equals(this.rendererConfigurations[index], other.rendererConfigurations[index]) && Objects.equals(this.selections[index], other.selections[index]);
    }

    public boolean isRendererEnabled(int index) {
        return this.rendererConfigurations[index] != null;
    }
}
