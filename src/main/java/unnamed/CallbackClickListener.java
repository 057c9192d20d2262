/*
 * Click listener for the views ScreenFactory builds: buttons (kind 1), the back header's icon
 * (kind 2) and option buttons (kind 3) all run their callback when tapped.
 */
package unnamed;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final int kind;
    public final Callback callback;

    public CallbackClickListener(int kind, Callback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        this.callback.getValue();
    }
}
