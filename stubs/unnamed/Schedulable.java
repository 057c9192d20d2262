// Stand-in for an unidentified library type (R8 kept only the call): the deferred step Scheduler.Relay runs for
// MultiTaskRunnable kind 2.
package unnamed;

public interface Schedulable extends Runnable {
}
