// Stand-in for the Media3 ExoPlayerImpl handlers that ForwardingCallbacks forwards to: the
// controller keeps the range, enabled state, listener and flags it was last told of.
package unnamed;

public class TimelineController {
    public int rangeFrom;
    public int rangeTo;
    public boolean enabled;
    public Items.Item item;
    public FlagSet payload;

    public static void handleRangeChange(TimelineController controller, int from, int to) {
        controller.rangeFrom = from;
        controller.rangeTo = to;
    }

    public static void handleItemBound(TimelineController controller, Items.Item item, FlagSet payload) {
        controller.item = item;
        controller.payload = payload;
    }

    public static void handleEnabledChange(TimelineController controller, boolean enabled) {
        controller.enabled = enabled;
    }

    public static void handleItem(TimelineController controller, Items.Item item) {
        controller.item = item;
    }

    public static void onItemSelected(SelectionTarget target, int index, Items.Item item) {
        target.index = index;
        target.item = item;
    }

    public static void onItemMoved(MoveTarget target, int index, Items.Item item) {
        target.index = index;
        target.item = item;
    }
}
