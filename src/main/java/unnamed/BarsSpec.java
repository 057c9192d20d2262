/*
 * A bar chart of a "bars" slide: one label, value and shown value text per bar, the best bar's index
 * and a heading.
 */
package unnamed;

import java.util.List;

public final class BarsSpec {
    public final List columns;
    public final double[] values;
    public final List shown;
    public final int best;
    public final String head;

    public BarsSpec(List columns, double[] values, List shown, int best, String head) {
        this.columns = columns;
        this.values = values;
        this.shown = shown;
        this.best = best;
        this.head = head;
    }
}
