// Stands in for kotlinx.coroutines.internal.ScopeCoroutine as FilmHelpers.startUndispatched drives it:
// the real scope coroutine, with its internal completion step under the names the code calls.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class StartableCoroutine extends ScopeCoroutine {
    public StartableCoroutine(CoroutineContext context, Continuation uCont) {
        super(context, uCont);
    }

    // The job's new state: FilmHelpers.COMPLETING_WAITING_CHILDREN while children still run, a
    // boxed value when the value is itself an unfinished state, else the value.
    public Object makeCompletingOnce(Object proposedUpdate) {
        Object state = makeCompletingOnce$kotlinx_coroutines_core(proposedUpdate);
        if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return FilmHelpers.COMPLETING_WAITING_CHILDREN;
        }
        Object value = JobSupportKt.unboxState(state);
        return value != state ? new IncompleteBox(value) : state;
    }

    public void completeWithFailure(CompletedExceptionally failure) {
        makeCompletingOnce$kotlinx_coroutines_core(failure);
    }
}
