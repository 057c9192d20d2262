/*
 * Resumption state for activity.readCredits. invokeSuspend stores the value it was resumed with,
 * sets the top bit of state, and calls readCredits again, passing itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import online.belderio.stickfilm.ClipActivity;

public final class ReadCreditsContinuation extends ContinuationImpl {

    public final ClipActivity activity;

    public Object pendingValue;
    public int state;
    public int maxTries;
    public int tries;

    public ReadCreditsContinuation(ClipActivity activity, Continuation continuation) {
        super(continuation);

        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.pendingValue = result;
        // Sets the resume bit before re-entering the suspending call.
        this.state |= Integer.MIN_VALUE;
        return activity.readCredits(this);
    }
}
