// Stands in for androidx.lifecycle.Lifecycle: the slot that holds the one coroutine scope of a lifecycle
// (LifecycleRegistry, the registry, extends it).
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ScopedLifecycle {
    public final AtomicReference scopeRef = new AtomicReference();
}
