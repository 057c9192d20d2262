// Stand-in for an unidentified library scheduler whose scheduled work TaskRunnable's default kind runs.
package unnamed;

public interface Scheduler {
    void runScheduled();

    // MultiTaskRunnable kinds 1 and 2 (R8 kept only the calls): Tick is a deferred step, Relay runs a Schedulable.
    interface Tick extends Runnable {
        static void runTask(Tick tick) {
            tick.run();
        }
    }

    final class Relay {
        public static void runTask(Schedulable step) {
            step.run();
        }
    }
}
