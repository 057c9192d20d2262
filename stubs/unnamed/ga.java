// Stands in for emoji2's EmojiTextViewHelper.HelperInternal. With no emoji font library here, all caps goes
// straight to the text view and the emoji setting is only kept.
package unnamed;

import android.widget.TextView;

public final class ga {
    public final TextView textView;
    public boolean enabled = true;

    public ga(TextView textView) {
        this.textView = textView;
    }

    /** setAllCaps. */
    public void R(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }

    /** setEnabled. */
    public void S(boolean enabled) {
        this.enabled = enabled;
    }
}
