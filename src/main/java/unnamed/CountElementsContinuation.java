/*
 * Continuation that stores the value it is resumed with and re-enters activity.countElements,
 * passing itself so that call can read pendingValue and state.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import online.belderio.stickfilm.ClipActivity;

public final class CountElementsContinuation extends ContinuationImpl {
    public final ClipActivity activity;

    public CountElementsContinuation(ClipActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    public Object pendingValue;
    public int state;
    @Override
    public final Object invokeSuspend(Object result) {
        pendingValue = result;
        // the sign bit marks this call as a resumption
        state |= Integer.MIN_VALUE;
        return activity.countElements(null, null, this);
    }
}
