// Stands in for androidx.core ResourcesCompat's ColorStateListCacheKey: the (resources, theme) pair a cache is kept by.
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ColorStateListCacheKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ColorStateListCacheKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ColorStateListCacheKey)) return false;
        ColorStateListCacheKey other = (ColorStateListCacheKey) object;
        return resources.equals(other.resources) && Objects.equals(theme, other.theme);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resources, theme);
    }
}
