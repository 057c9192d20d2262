// Stands in for a library marker interface with no members that EmptyCallback implements.
package unnamed;

public interface CallbackMarker {
}
