/*
 * The video clips ready for the film's shots; a film plan asks for clips only when there are any.
 */
package unnamed;

import java.util.List;

public final class ClipSet {
    public final List items;

    public ClipSet(List items) {
        this.items = items;
    }
}
