// Stands in for kotlinx.coroutines.Empty (package-private in the coroutines jar): the empty job state,
// active or not.
package unnamed;

public final class EmptyState {
    public final boolean isActive;

    public EmptyState(boolean isActive) {
        this.isActive = isActive;
    }
}
