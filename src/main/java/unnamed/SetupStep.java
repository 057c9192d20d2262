/*
 * One step of the studio's setup guide, shown as a dialog; close() takes it off the screen.
 */
package unnamed;

import android.app.Dialog;

public final class SetupStep {
    public final Dialog dialog;

    public SetupStep(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void close() {
        if (this.dialog.isShowing()) this.dialog.dismiss();
    }
}
