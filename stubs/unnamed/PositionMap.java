// Stand-in for a Media3 seekable source (readiness, end, seek points, duration) that ForwardingPositionMap wraps.
package unnamed;

public interface PositionMap {
    boolean isReady();

    boolean isEnded();

    Points seekSample(long time);

    long durationUs();

    final class Points {
    }
}
