/*
 * List head that always reports itself active, never removed, and as its own list.
 */
package unnamed;

public final class NodeList extends LinkedListHead implements Incomplete {

    @Override
    public final boolean isActive() { return true; }

    @Override
    public final boolean isRemoved() { return false; }

    @Override
    public final NodeList getList() { return this; }
}
