/*
 * Draw order of the active caption events: lower layers first, so higher ones paint on top.
 */
package unnamed;

import java.util.Comparator;

public final class EventOrder implements Comparator {
    public final int kind;

    public EventOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Integer.compare(((EventSpec) first).layer, ((EventSpec) second).layer);
    }
}
