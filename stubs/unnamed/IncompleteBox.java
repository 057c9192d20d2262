// Stands in for kotlinx.coroutines.IncompleteStateBox (package-private in the coroutines jar): a job's
// final value that is itself an unfinished state, boxed so that it is not taken for the job's state.
package unnamed;

public final class IncompleteBox {
    public final Object state;

    public IncompleteBox(Object state) {
        this.state = state;
    }
}
