/*
 * Orders component labels (1-based) by their entry in values, e.g. the centre x of each component.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public final class ByValueComparator implements Comparator {
    public final int kind;
    public final List values;

    public ByValueComparator(int kind, List values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public int compare(Object first, Object second) {
        return ((Comparable) values.get(((Number) first).intValue() - 1)).compareTo(values.get(((Number) second).intValue() - 1));
    }
}
