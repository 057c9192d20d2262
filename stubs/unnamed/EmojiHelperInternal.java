// Stands in for emoji2's EmojiTextViewHelper.HelperInternal. With no emoji font library here, all caps goes
// straight to the text view and the emoji setting is only kept.
package unnamed;

import android.widget.TextView;

public final class EmojiHelperInternal {
    public final TextView textView;
    public boolean enabled = true;

    public EmojiHelperInternal(TextView textView) {
        this.textView = textView;
    }

    public void setAllCaps(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
