// Stand-in for Guava's TrustedListenableFutureTask: a future that runs its callable once when it is run.
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CallableTask extends FutureTask {
    public CallableTask(Callable callable) {
        super(callable);
    }
}
