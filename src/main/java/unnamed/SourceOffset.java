/*
 * Immutable package-private pair of a MediaFormat2 and a long offset.
 */
package unnamed;

final class SourceOffset {

	public final MediaFormat2 format;

	public final long offset;

	public SourceOffset(
		MediaFormat2 format, long offset) {
		this.format = format;
		this.offset = offset;
	}
}
