package unnamed;

/**
 * A {@link SeekMap} that can also look up seek points for a given index.
 */
public interface SeekPointProvider extends SeekMap {

	/**
	 * @param timeUs A seek position in microseconds.
	 * @return The corresponding seek points.
	 */
	SeekMap.SeekPoints getSeekPoints(final long timeUs, final int chunkIndex);
}
