// Stands in for the Media3 holder of DecoderInitException, one of the checked IOExceptions that MediaInput's reads
// declare: a decoder that could not be set up.
package unnamed;

import java.io.IOException;

public final class Decoders {
    private Decoders() {
    }

    public static class DecoderInitException extends IOException {
        public DecoderInitException(String message) {
            super(message);
        }
    }
}
