// Stands in for the Media3 holder of EndOfStreamError, one of the checked IOExceptions that MediaInput's reads
// declare: an input that ended too early.
package unnamed;

import java.io.IOException;

public final class StreamState {
    private StreamState() {
    }

    public static class EndOfStreamError extends IOException {
        public EndOfStreamError(String message) {
            super(message);
        }
    }
}
