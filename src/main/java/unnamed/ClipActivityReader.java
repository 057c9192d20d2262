/*
 * Resumption state for activity.readCredits. invokeSuspend stores the value it was resumed with,
 * marks flags, and calls readCredits again, passing itself as the continuation.
 */
package unnamed;

import online.belderio.stickfilm.ClipActivity;

import org.json.JSONException;

public final class ClipActivityReader extends Continuation2 {

    public final ClipActivity activity;

    public Object payload;
    public int flags;
    public int frameCount;
    public int frameIndex;

    public ClipActivityReader(ClipActivity activity, Continuation2 continuation) {
        super(continuation);

        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object payload) throws JSONException {
        this.payload = payload;
        // Sets the resume bit before re-entering the suspending call.
        this.flags |= 0x80000000;
        int pendingCode = ClipActivity.pendingCode;

        return activity.readCredits(this);
    }
}
