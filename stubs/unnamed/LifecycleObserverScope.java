// Stand-in for androidx.lifecycle.LifecycleCoroutineScopeImpl: the coroutine scope of an activity's lifecycle,
// made by FilmHelpers.getOrCreateState; once the lifecycle is destroyed it cancels every coroutine it runs.
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

public final class LifecycleObserverScope implements CoroutineScope, LifecycleEventObserver {
    public final LifecycleRegistry lifecycle;
    public final CoroutineContext coroutineContext;

    public LifecycleObserverScope(LifecycleRegistry lifecycle, CoroutineContext coroutineContext) {
        this.lifecycle = lifecycle;
        this.coroutineContext = coroutineContext;
        if (lifecycle.state == LifecycleState.DESTROYED) JobKt.cancel(coroutineContext, (CancellationException) null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    @Override
    public final void onStateChanged(LifecycleEvent event) {
        if (lifecycle.state.compareTo(LifecycleState.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            JobKt.cancel(coroutineContext, (CancellationException) null);
        }
    }
}
