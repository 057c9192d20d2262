// Stand-in for Media3's SampleStream: the samples a renderer reads; readData returns -4 when it filled the buffer.
package unnamed;

import java.io.IOException;

public interface SampleStream {
    int readData(FormatSlot formatHolder, PacketRef buffer, int readFlags);

    void maybeThrowError() throws IOException;

    int skipData(long positionUs);
}
