// Stands in for the first kotlinx.coroutines.internal.Segment of a chain, where findSegment starts.
package unnamed;

public final class SegmentHead extends Segment {
    public SegmentHead(long id) {
        super(id, null);
    }
}
