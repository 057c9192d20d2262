// Stand-in for androidx.lifecycle.LifecycleOwner: something with a lifecycle (its LifecycleRegistry).
package unnamed;

public interface StateHolder {
    LifecycleRegistry getLifecycleRegistry();
}
