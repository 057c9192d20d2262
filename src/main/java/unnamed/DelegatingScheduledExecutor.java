/*
 * Adds scheduling to CloseableExecutor by wrapping each task before handing it to the scheduled
 * executor, then pairing the delegate's future with that wrapper in a ScheduledFutureWrapper.
 * One-shot runnables become callables, so both schedule forms use CallableTask, while fixed-rate
 * and fixed-delay jobs use PeriodicTask. The same executor goes to the superclass and is kept in
 * scheduledDelegate for the scheduled calls.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelegatingScheduledExecutor extends CloseableExecutor implements ScheduledExecutorService {
    public final ScheduledExecutorService scheduledDelegate;

    public DelegatingScheduledExecutor(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
        this.scheduledDelegate = scheduledExecutorService;
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        // Executors.callable with a null result means the future yields null once the runnable has
        // finished.
        CallableTask callableTask = new CallableTask(Executors.callable(runnable, null));
        return new ScheduledFutureWrapper(callableTask, this.scheduledDelegate.schedule(callableTask, delay, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        // Only the runnable is wrapped; the delays, period and unit pass unchanged to the
        // delegate.
        PeriodicTask periodicTask = new PeriodicTask(runnable);
        return new ScheduledFutureWrapper(periodicTask, this.scheduledDelegate.scheduleAtFixedRate(periodicTask, initialDelay, period, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        PeriodicTask periodicTask = new PeriodicTask(runnable);
        return new ScheduledFutureWrapper(periodicTask, this.scheduledDelegate.scheduleWithFixedDelay(periodicTask, initialDelay, delay, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit timeUnit) {
        CallableTask callableTask = new CallableTask(callable);
        return new ScheduledFutureWrapper(callableTask, this.scheduledDelegate.schedule(callableTask, delay, timeUnit));
    }
}
