// Stands in for AppCompat's AppCompatProgressBarHelper, the base of SeekBarTickHelper. The platform ProgressBar
// already loads its progress and indeterminate drawables from the same attributes, so there is nothing more to load.
package unnamed;

import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarHelper {
    public final ProgressBar view;

    public ProgressBarHelper(ProgressBar view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    }
}
