/*
 * Resumption state for activity.readCredits. invokeSuspend stores the value it was resumed with,
 * marks flags, and calls readCredits again, passing itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import online.belderio.stickfilm.ClipActivity;

public final class ClipActivityReader extends ContinuationImpl {

    public final ClipActivity activity;

    public Object payload;
    public int flags;
    public int frameCount;
    public int frameIndex;

    public ClipActivityReader(ClipActivity activity, Continuation continuation) {
        super(continuation);

        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object payload) {
        this.payload = payload;
        // Sets the resume bit before re-entering the suspending call.
        this.flags |= 0x80000000;
        int pendingCode = ClipActivity.BASE_CODE;

        return activity.readCredits(this);
    }
}
