/*
 * The clip styles the studio data offers (the create screen's list); a film plan asks for clips only when there are any.
 */
package unnamed;

import java.util.List;

public final class ClipSet {
    public final List items;

    public ClipSet(List items) {
        this.items = items;
    }
}
