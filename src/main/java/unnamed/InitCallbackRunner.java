/*
 * Runs over a copy of the callback list taken at construction, so later changes to the caller's
 * list have no effect. In mode 1 it calls onInitialized on each callback in list order. Any other
 * mode only casts each element and null-checks it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class InitCallbackRunner implements Runnable {
    public final ArrayList callbacks;

    public InitCallbackRunner(List initCallbacks, int mode, Throwable error) {
        AppUtils.requireNonNull(initCallbacks, "initCallbacks cannot be null");
        callbacks = new ArrayList(initCallbacks);
        this.mode = mode;
    }

    public final int mode;

    @Override
    public final void run() {
        ArrayList list = this.callbacks;
        int count = list.size();
        int i = 0;
        if (this.mode == 1) {
            while (i < count) {
                ((InitCallback) list.get(i)).onInitialized();
                i++;
            }
        } else {
            while (i < count) {
                ((InitCallback) list.get(i)).getClass();
                i++;
            }
        }
    }
}
