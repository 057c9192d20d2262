// Stand-in for an unidentified library class (R8 kept only the call): Callback is the type MultiTaskRunnable kind 26
// is handed, a CallbackImpl.
package unnamed;

public final class Connection {
    public interface Callback {
    }
}
