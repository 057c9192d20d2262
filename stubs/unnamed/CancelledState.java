// Stands in for kotlinx.coroutines' state of a cancellable continuation that was cancelled, with its cause.
package unnamed;

public final class CancelledState {
    public final Throwable cause;

    public CancelledState(Throwable cause) {
        this.cause = cause;
    }
}
