// Stand-in for Guava's NeverSuccessfulListenableFutureTask: a repeating task's future; each run runs the runnable
// and leaves the future open, a failure ends it (later runs do nothing) and get() then throws it.
package unnamed;

import java.util.concurrent.FutureTask;

public final class PeriodicTask extends FutureTask {
    public PeriodicTask(Runnable runnable) {
        super(runnable, null);
    }

    @Override
    public final void run() {
        runAndReset();
    }
}
