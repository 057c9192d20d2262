/*
 * Value source that is never active and returns the NodeList given at construction.
 */
package unnamed;

public final class InactiveNodeList implements Incomplete {
    public final NodeList list;

    public InactiveNodeList(NodeList list) {
        this.list = list;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final NodeList getList() {
        return list;
    }
}
