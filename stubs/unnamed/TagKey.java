// Stands in for kotlinx.coroutines ThreadContextKt's fold operations over a context's elements: kind 5 counts the
// thread-context elements (countAll), 6 finds the first one (findOne), 7 updates each into a SlotArray (updateState).
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class TagKey implements Function2<Object, CoroutineContext.Element, Object> {
    public final int kind;

    public TagKey(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, CoroutineContext.Element element) {
        switch (kind) {
            case 5: {
                if (!(element instanceof Slot)) return acc;
                int count = acc instanceof Integer ? (Integer) acc : 1;
                return count == 0 ? element : Integer.valueOf(count + 1);
            }
            case 6:
                if (acc != null) return acc;
                return element instanceof Slot ? element : null;
            default: {
                SlotArray state = (SlotArray) acc;
                if (element instanceof Slot) {
                    Slot slot = (Slot) element;
                    state.append(slot, slot.updateThreadContext(state.context.context));
                }
                return state;
            }
        }
    }
}
