/*
 * Abstract base that joins component callbacks, context-menu creation, StateHolder and ScopeOwner,
 * and adds no members of its own.
 */
package unnamed;

import android.content.ComponentCallbacks;
import android.view.View;

public abstract class ComponentHost implements ComponentCallbacks, View.OnCreateContextMenuListener, StateHolder, ScopeOwner {
}
