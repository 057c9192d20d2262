// Stands in for one of the checked IOExceptions that MediaInput's reads declare in Media3: data that is not valid.
package unnamed;

import java.io.IOException;

public class BadDataException extends IOException {
    public BadDataException(String message) {
        super(message);
    }
}
