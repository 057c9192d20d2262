// Stands in for kotlinx.coroutines.internal.Segment: a numbered node of a concurrent linked list; once removed (all
// its slots cancelled) and no longer the tail, cleanup() unlinks it from the chain.
package unnamed;

public class Segment extends SegmentLink {
    public final long id;
    public volatile Segment prev;
    public volatile boolean removed;

    public Segment(long id, Segment prev) {
        this.id = id;
        this.prev = prev;
    }

    // The tail is never reported removed, so the chain keeps an end to append to.
    public boolean isRemoved() {
        return removed && next != null;
    }

    public void cleanup() {
        Object after = next;
        if (!(after instanceof Segment)) return;
        Segment following = (Segment) after;
        Segment before = prev;
        if (before != null) {
            UnsafeAccess.UNSAFE.compareAndSwapObject(before, NEXT_OFFSET, this, following);
        }
        following.prev = before;
    }
}
