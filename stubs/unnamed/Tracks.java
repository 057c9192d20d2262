// Stands in for Media3's Tracks, which StateSnapshot only keeps.
package unnamed;

public final class Tracks {
}
