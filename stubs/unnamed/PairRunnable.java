// Stand-in for androidx.core's ActivityRecreator runnables around a relaunch: kind 2 gives the callbacks the
// activity token being relaunched, kind 3 unregisters the callbacks from the application.
package unnamed;

import android.app.Application;

public final class PairRunnable implements Runnable {
    private final Object first;
    private final int kind;
    private final Object second;

    public PairRunnable(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ((RecreateCallbacks) first).currentlyRecreatingActivity = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) second);
        }
    }
}
