// Stand-in for androidx.appcompat's WindowDecorActionBar: a context (a), the overlay layout (c), the action mode
// bar (f), the running mode (i), a finished mode whose callback waits (j, k) while p is set, and the
// hide-on-scroll setting (u). a(toActionMode) shows or hides the action mode bar.
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

public class ActionBarDelegate {
    public Context a;
    public ActionBarOverlayLayout c;
    public ActionBarContextView f;
    public ActionModeImpl i;
    public ActionModeImpl j;
    public ActionModeCallback k;
    public boolean p;
    public boolean u;

    public final void a(boolean toActionMode) {
        f.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
