// Stand-in for an unidentified library class (R8 kept only the call) whose deferred step MultiTaskRunnable kind 5 runs:
// it is that step, and runTask runs it.
package unnamed;

public interface Tracker extends Runnable {
    static void runTask(Tracker tracker) {
        tracker.run();
    }
}
