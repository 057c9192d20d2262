// Stands in for the Media3 holder of DataFormatError, one of the checked IOExceptions that MediaInput's reads
// declare: data of a format that could not be read.
package unnamed;

import java.io.IOException;

public final class FormatReader {
    private FormatReader() {
    }

    public static class DataFormatError extends IOException {
        public DataFormatError(String message) {
            super(message);
        }
    }
}
