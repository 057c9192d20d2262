/*
 * Forwards readiness, end state, sample seeking and duration to a wrapped PositionMap. Subclasses
 * override only what they change and inherit the rest unchanged from the wrapped map.
 */
package unnamed;

public abstract class ForwardingPositionMap implements PositionMap {
    private final PositionMap inner;

    public ForwardingPositionMap(PositionMap inner) {
        this.inner = inner;
    }

    @Override
    public boolean isReady() {
        return inner.isReady();
    }

    @Override
    public boolean isEnded() {
        return inner.isEnded();
    }

    @Override
    public PositionMap.Points seekSample(long time) {
        return inner.seekSample(time);
    }

    @Override
    public long durationUs() {
        return inner.durationUs();
    }
}
