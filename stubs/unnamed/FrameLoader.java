// Stand-in for an unidentified library class (R8 kept only the call) whose deferred step MultiTaskRunnable kind 18 runs:
// it is that step, and runTask runs it.
package unnamed;

public interface FrameLoader extends Runnable {
    static void runTask(FrameLoader frameLoader) {
        frameLoader.run();
    }
}
