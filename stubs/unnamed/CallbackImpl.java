// Stand-in for an unidentified library class (R8 kept only the call): a Connection.Callback whose owner is the
// Worker that MultiTaskRunnable kind 26 runs.
package unnamed;

public final class CallbackImpl implements Connection.Callback {
    public final Worker owner;

    public CallbackImpl(Worker owner) {
        this.owner = owner;
    }
}
