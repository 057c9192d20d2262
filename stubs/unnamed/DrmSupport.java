// Stands in for the Media3 holder of DrmException, one of the checked IOExceptions that MediaInput's reads
// declare: a failed DRM session.
package unnamed;

import java.io.IOException;

public final class DrmSupport {
    private DrmSupport() {
    }

    public static class DrmException extends IOException {
        public DrmException(String message) {
            super(message);
        }
    }
}
