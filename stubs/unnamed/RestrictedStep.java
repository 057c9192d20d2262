// Stands in for kotlin-stdlib's createSimpleCoroutineForSuspendFunction continuation with an empty
// context: it hands the block's outcome on to the completion.
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

public final class RestrictedStep extends RestrictedContinuationImpl {
    public RestrictedStep(Continuation completion) {
        super(completion);
    }

    @Override
    protected Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
