/*
 * Reads the emoji setting from a text view's styled attributes. It passes that setting, as
 * setAllCaps passes its own flag, to the helper of a TextViewDelegate built around the same view.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public final class AppCompatEmojiTextHelper {
    
    public final TextViewDelegate textHelper;
    public final TextView textView;
    
    public AppCompatEmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.textHelper = new TextViewDelegate(textView);
    }
    
    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // Defaults to true when index 14 is absent.
        boolean enabled = true;
        TypedArray attributes = this.textView.getContext().obtainStyledAttributes(attributeSet, AttrStyleables.TEXT_VIEW_ATTRS, defStyleAttr, 0);
        try {
            if (attributes.hasValue(14)) {
                enabled = attributes.getBoolean(14, true);
            }
        } finally {
            // Recycled in finally before the value is applied, so a failed read still frees the
            // array.
            attributes.recycle();
        }
        setEnabled(enabled);
    }
    
    public final void setAllCaps(boolean allCaps) {
        this.textHelper.helper.setAllCaps(allCaps);
    }
    
    public final void setEnabled(boolean enabled) {
        this.textHelper.helper.setEnabled(enabled);
    }
}
