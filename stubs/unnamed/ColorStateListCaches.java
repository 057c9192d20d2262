// Stands in for androidx.core ResourcesCompat's static ColorStateList cache, its lock and per-thread TypedValue.
package unnamed;

import java.util.WeakHashMap;

public final class ColorStateListCaches {
    public static final Object LOCK = new Object();
    public static final WeakHashMap cache = new WeakHashMap();
    public static final ThreadLocal tlsValue = new ThreadLocal();
}
