// Stands in for the Media3 player object that CallbackAdapter's other event types tell of a move: it keeps the
// index and item it was last told of.
package unnamed;

public class MoveTarget {
    public int index;
    public Items.Item item;
}
