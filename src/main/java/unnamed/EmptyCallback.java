/*
 * Marker implementation of CallbackMarker with no state or behaviour.
 */
package unnamed;

public final class EmptyCallback implements CallbackMarker {
}
