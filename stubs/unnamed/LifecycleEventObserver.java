// Stand-in for androidx.lifecycle.LifecycleEventObserver: told each event of the lifecycle it is added to
// (LifecycleRegistry.addObserver).
package unnamed;

public interface LifecycleEventObserver {
    void onStateChanged(LifecycleEvent event);
}
