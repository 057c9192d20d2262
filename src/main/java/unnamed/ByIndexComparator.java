/*
 * Orders the gaps between neighbouring components (gap i lies between ordered[i] and ordered[i + 1])
 * by their width, widest first, so the widest gaps split the figures into groups.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public final class ByIndexComparator implements Comparator {
    public final List centers;
    public final List ordered;
    public final int kind;

    public ByIndexComparator(List centers, List ordered, int kind) {
        this.centers = centers;
        this.ordered = ordered;
        this.kind = kind;
    }

    private double gap(int index) {
        double left = ((Number) centers.get(((Number) ordered.get(index)).intValue() - 1)).doubleValue();
        double right = ((Number) centers.get(((Number) ordered.get(index + 1)).intValue() - 1)).doubleValue();
        return right - left;
    }

    @Override
    public int compare(Object first, Object second) {
        return Double.compare(gap(((Number) second).intValue()), gap(((Number) first).intValue()));
    }
}
