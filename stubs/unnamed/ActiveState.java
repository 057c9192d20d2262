// Stands in for kotlinx.coroutines' Active state of a cancellable continuation.
package unnamed;

public final class ActiveState {
    public static final Symbol VALUE = new Symbol("Active", 2);
}
