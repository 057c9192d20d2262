/*
 * IndexedIterator backed by one of two sources. Kind 0 covers an IterableGroup from index 0 and
 * returns a fresh iterator over the part at each index. Kind 1 covers a FixedList over its full
 * size, starting at the given position, and returns the list's elements.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class IndexedIterableSource extends IndexedIterator {
    public final int kind;
    public final Iterable source;

    public IndexedIterableSource(int position, ImmutableList list) {
        super(list.size(), position);
        kind = 1;
        source = list;
    }

    @Override
    public final Object elementAt(int index) {
        switch (kind) {
            case 0:
                return ((IterableGroup) source).parts[index].iterator();
            default:
                return ((ImmutableList) source).get(index);
        }
    }

    public IndexedIterableSource(IterableGroup group, int size) {
        super(size, 0);
        kind = 0;
        source = group;
    }
}
