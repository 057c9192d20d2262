// Stands in for androidx.core ResourcesCompat's platform fallback: Resources.getColorStateList(id, theme).
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;

public final class ColorStateListLoader {
    public static ColorStateList loadDefault(Resources res, int resId, Resources.Theme theme) {
        return res.getColorStateList(resId, theme);
    }
}
