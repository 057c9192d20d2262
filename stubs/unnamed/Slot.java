// Stands in for kotlinx.coroutines.ThreadContextElement as ThreadContextKt keeps it in a SlotArray.
package unnamed;

import kotlinx.coroutines.ThreadContextElement;

public interface Slot extends ThreadContextElement {
}
