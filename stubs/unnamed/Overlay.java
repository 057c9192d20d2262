// Stand-in for an unidentified library class (R8 kept only the call) whose deferred step MultiTaskRunnable kind 17 runs:
// it is that step, and runTask runs it.
package unnamed;

public interface Overlay extends Runnable {
    static void runTask(Overlay overlay) {
        overlay.run();
    }
}
