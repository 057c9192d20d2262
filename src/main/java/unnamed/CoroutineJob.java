/*
 * Contract for a cancellable unit of work: its state can be queried, and registered handlers run
 * on completion or, optionally, when cancelling begins.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A handle to a coroutine job.
 */
public interface CoroutineJob extends CoroutineElement {

    boolean start();

    void cancel(CancellationException cause);

    CancellationException getCancellationException();

    boolean isActive();

    DisposableHandle invokeOnCompletion(Cancellable value);

    CompletionHandle invokeOnCompletionWithOptions(boolean onCancelling, boolean invokeImmediately, ThrowableHandler handler);
}
