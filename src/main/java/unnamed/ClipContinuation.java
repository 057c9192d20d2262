/*
 * Continuation for ClipActivity.fetchStringList: invokeSuspend stores the result, sets the top bit
 * of state, and calls fetchStringList again with this continuation.
 */
package unnamed;

import online.belderio.stickfilm.ClipActivity;

public final class ClipContinuation extends Continuation2 {
    public final ClipActivity activity;
    public Object pendingValue;
    public int state;

    public ClipContinuation(ClipActivity activity, Continuation2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.pendingValue = result;
        // OR with Integer.MIN_VALUE sets the sign bit and leaves the lower bits as they were.
        this.state |= Integer.MIN_VALUE;
        int base = ClipActivity.BASE_CODE;
        return this.activity.fetchStringList(null, this);
    }
}
