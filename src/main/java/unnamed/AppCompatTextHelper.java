/*
 * Reads the all-caps setting from a text view's styled attributes. It passes that setting, as
 * setABCall passes its own flag, to the helper of a TextViewDelegate built around the same view.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public final class AppCompatTextHelper {
    
    public final TextViewDelegate textHelper;
    public final TextView textView;
    
    public AppCompatTextHelper(TextView textView) {
        this.textView = textView;
        this.textHelper = new TextViewDelegate(textView);
    }
    
    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        // Defaults to true when index 14 is absent.
        boolean value = true;
        TypedArray attributes = this.textView.getContext().obtainStyledAttributes(attributeSet, AttrStyleables.TEXT_VIEW_ATTRS, i, 0);
        try {
            if (attributes.hasValue(14)) {
                value = attributes.getBoolean(14, true);
            }
        } finally {
            // Recycled in finally before the value is applied, so a failed read still frees the
            // array.
            attributes.recycle();
        }
        setAllCapsCompat(value);
    }
    
    public final void setABCall(boolean value) {
        this.textHelper.helper.setAllCaps(value);
    }
    
    public final void setAllCapsCompat(boolean value) {
        this.textHelper.helper.setEnabled(value);
    }
}
