/*
 * Discards every byte written, yet the array forms still check their input: a null array throws
 * NullPointerException through getClass, and the offset and length range goes through
 * checkPositionIndexes.
 */
package unnamed;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }

    @Override
    public final void write(byte[] bytes, int offset, int len) {
        bytes.getClass();
        FilmHelpers.checkPositionIndexes(offset, offset + len, bytes.length);
    }


    @Override
    public final void write(byte[] bytes) {
        bytes.getClass();
    }

    @Override
    public final void write(int value) {
    }
}
