// Stands in for kotlinx.coroutines' DefaultDelay: hands the timeout on to kotlinx's DefaultExecutor.
package unnamed;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.DisposableHandle;

public final class DelayProvider {
    public static final DelayProvider INSTANCE = new DelayProvider();

    public DelayHandle schedule(long timeoutMillis, DelayedTask target, CoroutineContextNode context) {
        DisposableHandle handle = DefaultExecutor.INSTANCE.invokeOnTimeout(timeoutMillis, target, context.context);
        return handle::dispose;
    }
}
