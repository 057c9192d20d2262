/*
 * Declares a seekable byte input with a read position and a separate peek position, both reported
 * as longs alongside a long total length. The data methods take a buffer, an offset and an int
 * length, and each declares the same eight checked exceptions, so callers must catch or rethrow
 * all of them. The AllowingEnd forms take a flag and return a boolean, unlike their void
 * counterparts readFully, peekFully and skipFully.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface MediaInput extends DataReader {

	long getLength();

	/**
	 * Returns an int count, unlike skipFully, which returns nothing.
	 */
	int skip(final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	/**
	 * Takes allowEndOfInput and reports its outcome as a boolean, where readFully with the same
	 * buffer arguments returns void.
	 */
	boolean readFullyAllowingEnd(final byte[] buffer, final int offset, final int length, final boolean allowEndOfInput)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	/**
	 * Returns an int count, unlike peekFully, which returns nothing.
	 */
	int peek(final byte[] buffer, final int offset, final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	/**
	 * Declares no checked exceptions, so callers need no try block around it.
	 */
	void resetPeek();

	long getPosition();

	void advancePeek(final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	boolean skipFullyAllowingEnd(final int length, final boolean allowEndOfInput)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	boolean advancePeekAllowingEnd(final int length, final boolean allowEndOfInput)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	boolean peekFullyAllowingEnd(final byte[] buffer, final int offset, final int length, final boolean allowEndOfInput)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	long getPeekPosition();

	void peekFully(final byte[] buffer, final int offset, final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	void skipFully(final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;

	/**
	 * Redeclares DataReader's read with the same list of checked exceptions as the other data
	 * methods.
	 */
	@Override
	int read(
		final byte[] buffer,
		final int offset,
		final int readLength)
				throws EOFException,
			InterruptedIOException,
			Decoders.DecoderInitException,
			DrmSupport.DrmException,
			BadDataException,
			FormatReader.DataFormatError,
			ChunkSource.ChunkException,
			StreamState.EndOfStreamError;

	void readFully(final byte[] buffer, final int offset, final int length)
			throws EOFException, InterruptedIOException, Decoders.DecoderInitException, DrmSupport.DrmException,
			BadDataException, FormatReader.DataFormatError, ChunkSource.ChunkException, StreamState.EndOfStreamError;
}
