/*
 * Pairs a Task with a time in milliseconds; running it runs the task, and its text appends the
 * task's text.
 */
package unnamed;

public final class DelayedTask extends DelayedTaskBase {
    public final Runnable task;

    public DelayedTask(long timeMillis, Runnable task) {
        super(timeMillis);
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }

    @Override
    public final String toString() {
        return super.toString() + task;
    }
}
