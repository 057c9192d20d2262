/*
 * Holds a suspended StudioActivity.makeClips call. Its fields keep that call's locals and stage
 * between resumptions. invokeSuspend stores the resumed value in result, sets the top bit of
 * continuationFlags, and calls makeClips again with this object and null for the other two
 * arguments.
 */
package unnamed;

import java.io.File;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import online.belderio.stickfilm.StudioActivity;

public final class StudioContinuation extends ContinuationImpl {
    public FilmRecipe recipe;
    public List sources;
    public File workDir;
    public ClipStepper helper;
    public String stage;
    public Object result;
    public int continuationFlags;

    public final StudioActivity activity;

    public StudioContinuation(StudioActivity studio, Continuation completion) {
        super(completion);
        this.activity = studio;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.continuationFlags |= Integer.MIN_VALUE;
        return activity.makeClips(null, null, this);
    }
}
