/*
 * Adapts PopupWindow dismissal into a call to its owner's onPopupDismissed.
 */
package unnamed;

import android.widget.PopupWindow;

public final class DismissListenerAdapter implements PopupWindow.OnDismissListener {
    /**
     * Host notified on every dismissal.
     */
    public final PopupHost owner;

    public DismissListenerAdapter(PopupHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        this.owner.onPopupDismissed();
    }
}
