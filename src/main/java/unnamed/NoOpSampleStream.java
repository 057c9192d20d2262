/*
 * A sample stream with no data. Every read only sets flag 4, the end-of-stream flag used by the
 * audio renderer, and returns -4. Skipping consumes nothing, and no error is raised.
 */
package unnamed;

import android.media.MediaCodec;

public final class NoOpSampleStream implements SampleStream {
    @Override
    public int readData(FormatSlot formatHolder, PacketRef buffer, int readFlags) {
        buffer.setFlags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return -4;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public int skipData(long positionUs) {
        return 0;
    }
}
