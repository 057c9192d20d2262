/*
 * Work for the UI thread: kind 24 redraws the studio from its state; any other kind shows a bulk
 * screen's banner text.
 */
package unnamed;

import android.widget.TextView;

import online.belderio.stickfilm.BulkActivity;
import online.belderio.stickfilm.StudioActivity;

public final class UiRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final String text;

    public UiRunnable(Object target, int kind, String text) {
        this.target = target;
        this.kind = kind;
        this.text = text;
    }

    public UiRunnable(int kind, Object target) {
        this(target, kind, null);
    }

    @Override
    public final void run() {
        if (this.kind == 24) {
            ((StudioActivity) this.target).refreshScreen();
            return;
        }
        TextView banner = ((BulkActivity) this.target).bannerView;
        if (banner != null) banner.setText(this.text);
    }
}
