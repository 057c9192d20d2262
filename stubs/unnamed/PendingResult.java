// Stand-in for Guava's ListenableFuture of a Media3 BitmapLoader: named only as a type by the files that use it.
package unnamed;

public interface PendingResult {
}
