// Stands in for the Media3 holder of ChunkException, one of the checked IOExceptions that MediaInput's reads
// declare: a chunk that could not be loaded.
package unnamed;

import java.io.IOException;

public final class ChunkSource {
    private ChunkSource() {
    }

    public static class ChunkException extends IOException {
        public ChunkException(String message) {
            super(message);
        }
    }
}
