/*
 * A sample stream with no data. Every read only sets flag 4, the end-of-stream flag used by the
 * audio renderer, and returns -4. Skipping consumes nothing, and no error is raised.
 */
package unnamed;

public final class NoOpSampleStream implements SampleStream {
    @Override
    public int readData(FormatSlot formatHolder, PacketRef buffer, int readFlags) {
        buffer.setFlags(4);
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
