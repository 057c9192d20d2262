/*
 * Immutable package-private pair of a TrackFormat and a long offset.
 */
package unnamed;

final class SourceOffset {

	public final TrackFormat format;

	public final long offset;

	public SourceOffset(
		TrackFormat format, long offset) {
		this.format = format;
		this.offset = offset;
	}
}
