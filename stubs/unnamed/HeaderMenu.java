// Stand-in for an unidentified library class (R8 kept only the call): its HeaderMenuTask is the deferred step
// MultiTaskRunnable kind 12 runs, and runTask runs it.
package unnamed;

public final class HeaderMenu {
    public interface HeaderMenuTask extends Runnable {
        static void runTask(HeaderMenuTask task) {
            task.run();
        }
    }
}
