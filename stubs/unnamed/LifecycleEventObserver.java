// Stand-in for androidx.lifecycle.LifecycleEventObserver: told each event of the lifecycle it is added to
// (StateAtomicHolder.addObserver).
package unnamed;

public interface LifecycleEventObserver {
    void onStateChanged(LifecycleEvent event);
}
