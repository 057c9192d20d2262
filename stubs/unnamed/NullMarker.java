// Stands in for kotlinx.coroutines' Active state of a cancellable continuation.
package unnamed;

public final class NullMarker {
    public static final CompletionState VALUE = new CompletionState("Active", 2);
}
