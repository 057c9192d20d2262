// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: the process-wide lifecycle, counting started and resumed
// activities; MultiTaskRunnable kind 23 is its delayed pause and stop.
package unnamed;

public final class ProcessLifecycle {
    public final LifecycleRegistry registry = new LifecycleRegistry();
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;
}
