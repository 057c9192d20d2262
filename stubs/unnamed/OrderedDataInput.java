// Stand-in for androidx.exifinterface's ByteOrderedDataInputStream: reads a stream and counts its position.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * No byte order here, unlike the library class, which reads big-endian until told otherwise.
 */
public class OrderedDataInput {
    public final InputStream stream;
    public int position;

    public OrderedDataInput(byte[] bytes) {
        this(new ByteArrayInputStream(bytes));
    }

    public OrderedDataInput(InputStream stream) {
        this.stream = stream;
    }

    public final void skipFully(int count) throws IOException {
        int skipped = 0;
        while (skipped < count) {
            long n = stream.skip(count - skipped);
            if (n <= 0) {
                if (stream.read() < 0) {
                    throw new EOFException("Reached EOF while skipping " + count + " bytes.");
                }
                n = 1;
            }
            skipped += (int) n;
        }
        position += skipped;
    }
}
