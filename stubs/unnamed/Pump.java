// Stand-in for an unidentified library class (R8 kept only the call) whose deferred step MultiTaskRunnable kind 6 runs:
// it is that step, and runTask runs it.
package unnamed;

public interface Pump extends Runnable {
    static void runTask(Pump pump) {
        pump.run();
    }
}
