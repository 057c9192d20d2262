/*
 * Runs one of three actions chosen by kind: 0 updates a FrameUpdater's frame, 1 runs a
 * PendingWorkHolder's pending work, and any other kind calls a Scheduler's runScheduled. target
 * must match the kind, or the cast throws ClassCastException.
 */
package unnamed;

public final class TaskRunnable implements TaskExecutor.Task {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FrameUpdater) target).updateFrame();
                break;
            case 1:
                PendingWorkHolder.runPending((PendingWorkHolder) target);
                break;
            default:
                ((Scheduler) target).runScheduled();
                break;
        }
    }
}
