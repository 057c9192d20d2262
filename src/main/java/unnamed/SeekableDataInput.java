/*
 * Adds seeking to OrderedDataInput by marking the stream at its start, and requires a stream that
 * supports mark and reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableDataInput extends OrderedDataInput {
    public SeekableDataInput(byte[] bytes) {
        super(bytes);
        this.stream.mark(Integer.MAX_VALUE);
    }

    public SeekableDataInput(InputStream inputStream) {
        super(inputStream);
        if (!inputStream.markSupported()) {
            Failures.fail("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
        this.stream.mark(Integer.MAX_VALUE);
    }

    public final void skipTo(long target) throws IOException {
        int position = this.position;
        // A target behind the current position resets to the mark and skips from 0; otherwise only
        // the gap is skipped. Example: at position 10, skipTo(4) resets and skips 4, while
        // skipTo(25) skips 15.
        if (position > target) {
            this.position = 0;
            this.stream.reset();
        } else {
            target -= position;
        }
        skipFully((int) target);
    }
}
