// Stands in for Guava's package-private AbstractIndexedListIterator: a list iterator over indices 0..size-1 that
// asks elementAt for each element.
package unnamed;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.NoSuchElementException;

public abstract class IndexedIterator extends UnmodifiableListIterator {
    private final int size;
    private int position;

    public IndexedIterator(int size, int position) {
        if (position < 0 || position > size) {
            // Guava's check words this error differently: the index "must not be negative" or
            // "must not be greater than size".
            throw new IndexOutOfBoundsException("index (" + position + ") must be in 0.." + size);
        }
        this.size = size;
        this.position = position;
    }

    public abstract Object elementAt(int index);

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return elementAt(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--position);
    }

    @Override
    public final int previousIndex() {
        return position - 1;
    }
}
