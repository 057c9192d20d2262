// Stands in for kotlinx.coroutines' DispatchedContinuation: a continuation with a slot for the reusable
// cancellable continuation (null, JsonNumbers.MARKER when claimed, a ResumeWaiter or a Throwable).
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class SuspendState implements Continuation {
    public static final long STATE_OFFSET = UnsafeAccess.offset(SuspendState.class, "state");

    public volatile Object state;
}
