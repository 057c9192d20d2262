/*
 * Static helpers that pass each value straight to the matching TextView setter or getter for break
 * strategy, hyphenation frequency, and compound drawable tint list and tint mode. Nothing is
 * converted or stored along the way. The TextView methods they call exist only from API level 23,
 * so callers must check the SDK level first.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.TextView;

public abstract class TextViewHelper {
    public static void applyBreakStrategy(TextView textView, int strategy) {
        textView.setBreakStrategy(strategy);
    }

    public static void applyHyphenation(TextView textView, int frequency) {
        textView.setHyphenationFrequency(frequency);
    }

    public static void applyTintList(TextView textView, ColorStateList colorStateList) {
        textView.setCompoundDrawableTintList(colorStateList);
    }

    public static void applyTintMode(TextView textView, PorterDuff.Mode mode) {
        textView.setCompoundDrawableTintMode(mode);
    }

    public static int readBreakStrategy(TextView textView) {
        return textView.getBreakStrategy();
    }

    public static int readHyphenation(TextView textView) {
        return textView.getHyphenationFrequency();
    }

    public static ColorStateList readTintList(TextView textView) {
        return textView.getCompoundDrawableTintList();
    }

    public static PorterDuff.Mode readTintMode(TextView textView) {
        return textView.getCompoundDrawableTintMode();
    }
}
