// Stand-in for androidx.lifecycle.LifecycleRegistry: holds an activity's lifecycle state, moves it on each
// event and tells its observers (the lifecycle's coroutine scope, back callbacks) of every move.
package unnamed;

import java.util.ArrayList;

public final class LifecycleRegistry extends ScopedLifecycle {
    public volatile LifecycleState state = LifecycleState.INITIALIZED;
    private final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();

    // A new observer is first brought up to the current state, as LifecycleRegistry does.
    public final void addObserver(LifecycleEventObserver observer) {
        synchronized (observers) {
            if (observers.contains(observer)) return;
            observers.add(observer);
        }
        LifecycleState now = state;
        if (now.compareTo(LifecycleState.CREATED) >= 0) observer.onStateChanged(LifecycleEvent.ON_CREATE);
        if (now.compareTo(LifecycleState.STARTED) >= 0) observer.onStateChanged(LifecycleEvent.ON_START);
        if (now.compareTo(LifecycleState.RESUMED) >= 0) observer.onStateChanged(LifecycleEvent.ON_RESUME);
    }

    public final void removeObserver(LifecycleEventObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public final void handleEvent(LifecycleEvent event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                state = LifecycleState.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                state = LifecycleState.STARTED;
                break;
            case ON_RESUME:
                state = LifecycleState.RESUMED;
                break;
            default:
                state = LifecycleState.DESTROYED;
        }
        ArrayList<LifecycleEventObserver> now;
        synchronized (observers) {
            now = new ArrayList<>(observers);
        }
        for (LifecycleEventObserver observer : now) observer.onStateChanged(event);
    }
}
