// Stands in for androidx.core ResourcesCompat's ColorStateListCacheEntry: a cached list with the configuration and
// theme hash (0 for no theme) it was made under.
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateListCacheEntry {
    public final ColorStateList colorStateList;
    public final Configuration config;
    public final int themeHash;

    public ColorStateListCacheEntry(ColorStateList colorStateList, Configuration config, Resources.Theme theme) {
        this.colorStateList = colorStateList;
        this.config = config;
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
