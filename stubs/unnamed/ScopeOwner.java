// Stand-in for androidx.lifecycle.ViewModelStoreOwner: something that keeps state for its screen's lifetime.
package unnamed;

public interface ScopeOwner {
}
