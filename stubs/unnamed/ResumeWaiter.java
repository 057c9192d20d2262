// Stands in for kotlinx.coroutines' CancellableContinuationImpl as it is reused: its state (waiter) and its
// decision-and-index word (count) are reset through Unsafe; detach() lets go of the parent job.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DisposableHandle;

public final class ResumeWaiter {
    public static final long WAITER_OFFSET = UnsafeAccess.offset(ResumeWaiter.class, "waiter");
    public static final long COUNT_OFFSET = UnsafeAccess.offset(ResumeWaiter.class, "count");

    public final int mode;
    public final Continuation delegate;
    public volatile Object waiter = ActiveState.VALUE;
    public volatile int count = 536870911;
    public volatile DisposableHandle parentHandle;

    public ResumeWaiter(int mode, Continuation delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public void detach() {
        DisposableHandle handle = parentHandle;
        if (handle == null) return;
        handle.dispose();
        parentHandle = null;
    }
}
