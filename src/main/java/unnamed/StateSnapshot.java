/*
 * Holds per-slot sprite configs and layer selections in two arrays of equal length, plus meta and
 * a tag. The arrays are compared slot by slot, and meta and tag play no part in matching.
 */
package unnamed;

import java.util.Objects;

public final class StateSnapshot {
    public final RendererConfiguration[] sprites;
    public final Object tag;
    public final ExoTrackSelection[] layers;
    public final Tracks meta;
    public final int count;

    public StateSnapshot(RendererConfiguration[] sprites, ExoTrackSelection[] layers, Tracks meta, Object tag) {
        FilmHelpers.checkArgument(sprites.length == layers.length);
        this.sprites = sprites;
        // Only layers is cloned. The sprites array is kept as passed, so later writes to it by the
        // caller show up in the snapshot.
        this.layers = (ExoTrackSelection[]) layers.clone();
        this.meta = meta;
        this.tag = tag;
        this.count = sprites.length;
    }

    public boolean matches(StateSnapshot other) {
        // Snapshots with different slot counts never match; otherwise every slot must pass sameAt.
        if (other == null || other.layers.length != this.layers.length) {
            return false;
        }
        for (int i = 0; i < this.layers.length; i++) {
            if (!sameAt(other, i)) {
                return false;
            }
        }
        return true;
    }

    public boolean sameAt(StateSnapshot other, int i) {
        // Objects.equals counts two nulls as equal, so slots that are empty in both snapshots
        // still match.
        return other != null && Objects.equals(this.sprites[i], other.sprites[i]) && Objects.equals(this.layers[i], other.layers[i]);
    }

    public boolean hasKey(int i) {
        return this.sprites[i] != null;
    }
}
