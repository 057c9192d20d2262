// Stands in for kotlin.coroutines.CoroutineContext as kotlinx's ThreadContextKt folds it: getOrSet is the context's fold.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextNode {
    public final CoroutineContext context;

    public CoroutineContextNode(CoroutineContext context) {
        this.context = context;
    }

    public Object getOrSet(Object initial, TagKey op) {
        return context.fold(initial, op);
    }
}
