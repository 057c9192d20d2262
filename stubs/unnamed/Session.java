// Stand-in for an unidentified library class (R8 kept only the call): its Job is the deferred step MultiTaskRunnable
// kind 13 runs, and runTask runs it.
package unnamed;

public final class Session {
    public interface Job extends Runnable {
        static void runTask(Job job) {
            job.run();
        }
    }
}
