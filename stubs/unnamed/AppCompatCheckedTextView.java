// Stand-in for androidx.appcompat's AppCompatCheckedTextView: the platform CheckedTextView.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * AppCompat's check-mark and background tinting are not applied here.
 */
public class AppCompatCheckedTextView extends CheckedTextView {
    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
