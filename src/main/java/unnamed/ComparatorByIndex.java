/*
 * Orders the split positions between left-to-right ink pieces (or figures) by the gap between the centres of
 * the two pieces each one separates, widest gap first, so the widest gaps become group borders.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public final class ComparatorByIndex implements Comparator {
    public final List centerXs;
    public final List ordered;
    public final int kind;

    public ComparatorByIndex(List centerXs, List ordered, int kind) {
        this.centerXs = centerXs;
        this.ordered = ordered;
        this.kind = kind;
    }

    private double gap(Object position) {
        int index = ((Number) position).intValue();
        return (Double) centerXs.get(((Number) ordered.get(index + 1)).intValue() - 1)
                - (Double) centerXs.get(((Number) ordered.get(index)).intValue() - 1);
    }

    @Override
    public final int compare(Object first, Object second) {
        return Double.compare(gap(second), gap(first));
    }
}
