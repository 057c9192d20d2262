// Stand-in for androidx.core's TypefaceCompatApi26Impl: finds the platform FontFamily class (f) and
// Typeface's createFromFamiliesWithDefault (l) by reflection; null where the platform lacks them.
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Method;

public abstract class jx0 {
    public final Class f;
    public final Method l;

    public jx0() {
        Class family = null;
        Method create = null;
        try {
            family = Class.forName("android.graphics.FontFamily");
            create = n0(family);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
        }
        f = family;
        l = create;
    }

    public abstract Typeface j0(Object family);

    public abstract Method n0(Class cls) throws NoSuchMethodException;
}
