// Stand-in for an unidentified Media3 ExoPlayer internal type: named only as a type by the files that use it.
package unnamed;

public interface Update {
}
