// Stands in for emoji2's EmojiTextViewHelper: holds, in g, the helper that a text view's all-caps and emoji
// settings go through.
package unnamed;

import android.widget.TextView;

public final class TextViewDelegate {
    public final Object g;

    public TextViewDelegate(TextView textView) {
        this.g = new ga(textView);
    }
}
