// Stand-in for androidx.lifecycle.Lifecycle.State: the states in their order, so compareTo tells "at least".
package unnamed;

public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
