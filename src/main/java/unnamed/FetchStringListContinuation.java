/*
 * Continuation for ClipActivity.fetchStringList: invokeSuspend stores the result, sets the top bit
 * of state, and calls fetchStringList again with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import online.belderio.stickfilm.ClipActivity;

public final class FetchStringListContinuation extends ContinuationImpl {
    public final ClipActivity activity;
    public Object pendingValue;
    public int state;

    public FetchStringListContinuation(ClipActivity activity, Continuation completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.pendingValue = result;
        // OR with Integer.MIN_VALUE sets the sign bit and leaves the lower bits as they were.
        this.state |= Integer.MIN_VALUE;
        return this.activity.fetchStringList(null, this);
    }
}
