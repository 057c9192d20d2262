// Stands in for kotlinx.coroutines' ThreadState: the thread-context elements of one context and the old values
// their updateThreadContext returned, kept to be restored.
package unnamed;

public final class SlotArray {
    public final CoroutineContextNode context;
    public final Object[] values;
    public final Slot[] slots;
    private int size;

    public SlotArray(int n, CoroutineContextNode context) {
        this.context = context;
        this.values = new Object[n];
        this.slots = new Slot[n];
    }

    public void append(Slot slot, Object value) {
        values[size] = value;
        slots[size++] = slot;
    }
}
