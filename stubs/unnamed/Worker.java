// Stand-in for an unidentified library class (R8 kept only the call): the deferred step MultiTaskRunnable kind 26 runs
// for the owner of a Connection.Callback, and runTask runs it.
package unnamed;

public interface Worker extends Runnable {
    static void runTask(Worker worker) {
        worker.run();
    }
}
