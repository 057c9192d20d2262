/*
 * Watches a screen's layout for the soft keyboard: while it takes part of the window, the footer
 * views (bottom bar, overlay) are hidden so the field being typed in keeps its room; they come
 * back when it closes.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

public final class FooterLayoutListener implements View.OnLayoutChangeListener {
    public final ScreenFactory screenFactory;
    public final List<View> footerViews;

    public FooterLayoutListener(ScreenFactory screenFactory, List<View> footerViews) {
        this.screenFactory = screenFactory;
        this.footerViews = footerViews;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        // More than 150dp of the window covered from below means the keyboard is open.
        int covered = view.getRootView().getHeight() - visible.bottom;
        int visibility = covered > this.screenFactory.toPx(150) ? View.GONE : View.VISIBLE;
        for (View footer : this.footerViews) {
            if (footer.getVisibility() != visibility) {
                // Visibility changes wait for the running layout pass to end.
                footer.post(() -> footer.setVisibility(visibility));
            }
        }
    }
}
