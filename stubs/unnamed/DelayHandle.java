// Stands in for kotlinx.coroutines.DisposableHandle as a scheduled timeout returns it: dispose() cancels it.
package unnamed;

import kotlinx.coroutines.DisposableHandle;

public interface DelayHandle extends DisposableHandle {
}
