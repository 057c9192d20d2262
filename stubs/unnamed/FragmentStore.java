// Stands in for androidx.fragment's FragmentStore: the added fragments and the active ones by id.
package unnamed;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStore {
    public final ArrayList added = new ArrayList();
    public final HashMap active = new HashMap();

    // Also the action-mode callback ActionModeCallback wraps (ActionModeImpl): onActionItemClicked is its item
    // handler; a mode's user subclasses FragmentStore to handle its items, none is handled here.
    public boolean onActionItemClicked(ActionModeImpl mode, MenuItem item) {
        return false;
    }
}
