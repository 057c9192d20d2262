// Stands in for kotlinx.coroutines.Empty (package-private in the coroutines jar): the empty job state,
// active or not.
package unnamed;

public final class BooleanFlag {
    public final boolean isActive;

    public BooleanFlag(boolean isActive) {
        this.isActive = isActive;
    }
}
