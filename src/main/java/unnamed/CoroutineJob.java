/*
 * Contract for a cancellable unit of work: its state can be queried, and registered handlers run
 * on completion or, optionally, when cancelling begins.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;

/**
 * A handle to a coroutine job.
 */
public interface CoroutineJob extends CoroutineContext.Element {

    boolean start();

    void cancel(CancellationException cause);

    CancellationException getCancellationException();

    boolean isActive();

    DisposableHandle invokeOnCompletion(Function1 handler);

    DisposableHandle invokeOnCompletionWithOptions(boolean onCancelling, boolean invokeImmediately, Function1 handler);
}
