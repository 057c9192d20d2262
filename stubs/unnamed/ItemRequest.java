// Stand-in for an unidentified Media3-style request type: named only as a type by the files that use it.
package unnamed;

public interface ItemRequest {
}
