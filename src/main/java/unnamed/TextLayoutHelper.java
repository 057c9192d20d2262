/*
 * Base class for setting up a StaticLayout.Builder from a TextView; the horizontal-scrolling flag
 * is read by reflection and falls back to false.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class TextLayoutHelper {

    public abstract void configureBuilder(StaticLayout.Builder builder, TextView textView);

    public boolean isHorizontallyScrolling(TextView textView) {
        return ((Boolean) ReflectionHelper.callOrDefault(textView, "getHorizontallyScrolling", Boolean.FALSE)).booleanValue();
    }
}
