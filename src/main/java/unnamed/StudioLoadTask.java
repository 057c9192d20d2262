/*
 * Coroutine block that loads the studio data through StudioDataLoader: variant 0 shows a failure,
 * variant 1 loads silently and clears the loading flag.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import online.belderio.stickfilm.StudioActivity;

/**
 * Runs one of StudioDataLoader's two loads as a coroutine body: variant 0 calls loadShowingErrors,
 * any other variant loadQuietly. invoke builds a fresh copy through create and starts it with
 * Unit. invokeSuspend is a two-state machine in which label records whether the load has already
 * been started, so a resume after a suspension only checks the result.
 */
public final class StudioLoadTask extends LambdaBase implements Function2 {
    public final StudioActivity activity;
    public final StudioAction action;
    public final int variant;
    public int label;

    public StudioLoadTask(StudioActivity activity, StudioAction action, Continuation continuation, int variant) {
        super(2, continuation);
        this.activity = activity;
        this.action = action;
        this.variant = variant;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StudioLoadTask(this.activity, this.action, completion, this.variant);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StudioLoadTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // label moves to 1 before the load call so that, if the loader suspends, the later
                // resume lands in case 1 instead of starting a second load.
                this.label = 1;
                StudioDataLoader loader = new StudioDataLoader(this.activity, this.action);
                Object value = this.variant == 0 ? loader.loadShowingErrors(this) : loader.loadQuietly(this);
                // A suspended load passes the marker up unchanged; its outcome arrives later
                // through case 1, where a failure is rethrown.
                if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return value;
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
