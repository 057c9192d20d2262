// Stands in for kotlinx's createNewSegment function reference: makes the segment that follows prev.
package unnamed;

public final class SegmentFactory {
    public static final SegmentFactory INSTANCE = new SegmentFactory();

    public Object create(long id, Segment prev) {
        return new Segment(id, prev);
    }
}
