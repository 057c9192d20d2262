// Stand-in for an unidentified library executor: its Task is the runnable TaskRunnable implements.
package unnamed;

public final class TaskExecutor {
    public interface Task {
        void run();
    }
}
