/*
 * Answers whether a job's coroutine scope is still active; the blocking voice and download steps
 * poll it between their steps and stop once it answers false.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class CancelCheck implements Function0 {
    public final CoroutineScope scope;
    public final int kind;

    public CancelCheck(CoroutineScope scope, int kind) {
        this.scope = scope;
        this.kind = kind;
    }

    public final boolean isActive() {
        return CoroutineScopeKt.isActive(scope);
    }

    @Override
    public final Object invoke() {
        return isActive();
    }
}
