// Stands in for emoji2's EmojiTextViewHelper: holds the helper that a text view's all-caps and emoji
// settings go through.
package unnamed;

import android.widget.TextView;

public final class TextViewDelegate {
    public final EmojiHelperInternal helper;

    public TextViewDelegate(TextView textView) {
        this.helper = new EmojiHelperInternal(textView);
    }
}
