// Stand-in for Media3's TimestampAdjuster, as SampleWriter reads it.
package unnamed;

public interface TimestampSource {
    long getLastAdjustedTimestampUs();

    long getTimestampOffsetUs();
}
