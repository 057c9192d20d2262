// Stand-in for androidx.appcompat's WindowDecorActionBar: a context, the overlay layout, the action mode
// bar (contextView), the running mode, a finished mode whose callback waits while deferModeDestroy is set, and the
// hide-on-scroll setting. animateToMode(toActionMode) shows or hides the action mode bar.
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

public class ActionBarDelegate {
    public Context context;
    public ActionBarOverlayLayout overlayLayout;
    public ActionBarContextView contextView;
    public ActionModeImpl actionMode;
    public ActionModeImpl deferredDestroyActionMode;
    public ActionModeCallback deferredModeDestroyCallback;
    public boolean deferModeDestroy;
    public boolean hideOnContentScroll;

    public final void animateToMode(boolean toActionMode) {
        contextView.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
