// Stand-in for androidx.lifecycle.LifecycleOwner: something with a lifecycle (StateAtomicHolder = LifecycleRegistry).
package unnamed;

public interface StateHolder {
    StateAtomicHolder getStateHolder();
}
