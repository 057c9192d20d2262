// Stands in for androidx.fragment's FragmentStore (R8 name wx): the added fragments (a) and the active ones by id (b).
package unnamed;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class wx {
    public final ArrayList a = new ArrayList();
    public final HashMap b = new HashMap();

    // Also the action-mode callback ActionModeCallback wraps (ActionModeImpl): e is onActionItemClicked; a mode's
    // user subclasses wx to handle its items, none is handled here.
    public boolean e(ActionModeImpl mode, MenuItem item) {
        return false;
    }
}
