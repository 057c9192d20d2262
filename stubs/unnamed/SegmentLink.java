// Stands in for kotlinx.coroutines.internal.ConcurrentLinkedListNode: the next link of a segment chain (a Segment,
// AppUtils.closedSentinel once closed, or null at the tail), read and swapped through Unsafe at NEXT_OFFSET.
package unnamed;

public abstract class SegmentLink {
    public static final long NEXT_OFFSET = UnsafeAccess.offset(SegmentLink.class, "next");

    public volatile Object next;
}
