// Stand-in for kotlinx.coroutines' StandaloneCoroutine (private to kotlinx): the job of a coroutine that
// StudioUtil.createAndStart starts; a failure nobody handles goes to the context's exception handler.
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class Coroutine extends AbstractCoroutine<Unit> {
    public Coroutine(CoroutineContext parentContext) {
        super(parentContext, true, true);
    }

    @Override
    protected boolean handleJobException(Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), exception);
        return true;
    }
}
