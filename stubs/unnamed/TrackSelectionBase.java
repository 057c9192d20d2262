// Stand-in for Media3's TrackSelection: named only as a type by the files that use it.
package unnamed;

public interface TrackSelectionBase {
}
