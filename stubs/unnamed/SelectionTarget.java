// Stands in for the Media3 player object that CallbackAdapter's type 0 event tells of a selection: it keeps the
// index and item it was last told of.
package unnamed;

public class SelectionTarget {
    public int index;
    public Items.Item item;
}
