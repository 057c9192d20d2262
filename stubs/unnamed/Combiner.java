// Stand-in for the fold lambdas of kotlinx.coroutines' CoroutineContextKt.foldCopies (private to kotlinx), as
// StudioUtil.mergeContexts folds with them: kind 2 tells whether a context holds a CopyableThreadContextElement;
// kinds 3 and 4 rebuild a context with a child's copy of each such element.
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CopyableThreadContextElement;

public final class Combiner implements Function2<Object, CoroutineContext.Element, Object> {
    public final int kind;

    public Combiner(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, CoroutineContext.Element element) {
        if (kind == 2) {
            return (Boolean) acc || element instanceof CopyableThreadContextElement;
        }
        return ((CoroutineContext) acc).plus(element instanceof CopyableThreadContextElement
                ? ((CopyableThreadContextElement<?>) element).copyForChild() : element);
    }
}
