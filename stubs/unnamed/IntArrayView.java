// Stands in for Guava's Ints.IntArrayAsList: a fixed-size list view of array[from, to).
package unnamed;

import java.util.AbstractList;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * set throws here; Guava's set writes into the array.
 */
public final class IntArrayView extends AbstractList implements RandomAccess {
    public final int[] array;
    public final int from;
    public final int to;

    public IntArrayView(int[] array, int from, int to) {
        this.array = array;
        this.from = from;
        this.to = to;
    }

    @Override
    public Object get(int index) {
        return array[from + Objects.checkIndex(index, size())];
    }

    @Override
    public int size() {
        return to - from;
    }
}
