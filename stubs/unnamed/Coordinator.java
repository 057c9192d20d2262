// Stand-in for an unidentified library class (R8 kept only the call): its Task is the deferred step MultiTaskRunnable
// kind 0 runs, and runTask runs it.
package unnamed;

public final class Coordinator {
    public interface Task extends Runnable {
        static void runTask(Task task) {
            task.run();
        }
    }
}
