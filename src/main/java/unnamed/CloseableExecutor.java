/*
 * Every submit goes through AbstractExecutorService, which wraps the task with newTaskFor and
 * passes it to execute. Each returned future is therefore the CallableTask created here, handed to
 * the delegate and cast to ListenableFuture.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Forwards execution and lifecycle calls to a delegate {@link ExecutorService}, and provides a
 * {@code close} implementation that shuts it down and blocks until its tasks are completed.
 */
public class CloseableExecutor extends AbstractExecutorService implements ListeningExecutor, AutoCloseable {

    public final ExecutorService delegate;

    public CloseableExecutor(ExecutorService delegate) {
        this.delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public final void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public final Future submit(Runnable task) {
        return (ListenableFuture) super.submit(task);
    }

    @Override
    public final Future submit(Runnable task, Object result) {
        return (ListenableFuture) super.submit(task, result);
    }

    @Override
    public final Future submit(Callable task) {
        return (ListenableFuture) super.submit(task);
    }

    public final ListenableFuture submitCallable(Callable task) {
        return (ListenableFuture) super.submit(task);
    }

    @Override
    public final RunnableFuture newTaskFor(Runnable runnable, Object value) {
        // Runnables are adapted with Executors.callable, so both kinds of task use one
        // CallableTask type and value becomes the result.
        return new CallableTask(Executors.callable(runnable, value));
    }

    @Override
    public final RunnableFuture newTaskFor(Callable callable) {
        return new CallableTask(callable);
    }

    @Override
    public final void close() {
        // The common pool should be left running.
        if ((Object) this == ForkJoinPool.commonPool()) {
            return;
        }

        // close called again after termination returns here without waiting.
        if (isTerminated()) {
            return;
        }

        // shutdown stops new work, and the loop then waits in day-long slices until the delegate
        // has terminated.
        shutdown();
        boolean completed = false;
        boolean interrupted = false;
        while (!completed) {
            try {
                completed = awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // Only the first interrupt cancels running tasks through shutdownNow. Later
                // interrupts are absorbed and waiting continues.
                if (!interrupted) {
                    shutdownNow();
                    interrupted = true;
                }
            }
        }

        // The loop swallowed the interrupt, so the thread's interrupt status is set again before
        // returning.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public final List shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public final void shutdown() {
        delegate.shutdown();
    }

    @Override
    public final String toString() {
        return super.toString() + "[" + delegate + "]";
    }

}
