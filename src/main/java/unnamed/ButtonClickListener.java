/*
 * The bulk screen's button (kind 4). In sign-in mode it is "Done" and checks the sign-in; otherwise the
 * user has signed in on the page, so the button hides and the picture page loads again.
 */
package unnamed;

import android.view.View;

import online.belderio.stickfilm.BulkActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final BulkActivity activity;

    public ButtonClickListener(int kind, BulkActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.loginAccount != null) {
            this.activity.checkLogin();
            return;
        }
        view.setVisibility(View.GONE);
        this.activity.showBanner("Making your pictures. If the page asks, press Continue - and sign in to your Google account once.");
        this.activity.loadPage(null);
    }
}
