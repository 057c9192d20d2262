// Stand-in for an unidentified library class (R8 kept only the call) whose deferred step MultiTaskRunnable kind 19 runs:
// it is that step, and runTask runs it.
package unnamed;

public interface Tuner extends Runnable {
    static void runTask(Tuner tuner) {
        tuner.run();
    }
}
