// Stand-in for kotlinx.coroutines.internal's LockFreeLinkedListHead: the head of a node list, never removed itself.
package unnamed;

public abstract class LinkedListHead {
    public boolean isRemoved() {
        return false;
    }
}
