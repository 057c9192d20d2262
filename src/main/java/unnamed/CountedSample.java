/*
 * Adds one mutable long field, timeUs, to TimedBase.
 */
package unnamed;

public final class CountedSample extends TimedBase {

	public long timeUs;
}
