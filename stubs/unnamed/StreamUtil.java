// Stand-in for androidx.profileinstaller's Encoding.read: reads exactly the given number of bytes.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
    public static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int done = 0; done < length; ) {
            int read = in.read(bytes, done, length - done);
            if (read < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            done += read;
        }
        return bytes;
    }
}
