// Stand-in for an unidentified library helper holding one pending piece of work, which runPending runs once.
package unnamed;

public class PendingWorkHolder {
    public Runnable pending;

    public static void runPending(PendingWorkHolder helper) {
        Runnable work = helper.pending;
        helper.pending = null;
        if (work != null) {
            work.run();
        }
    }
}
