// Stand-in for androidx.core's TypefaceCompatApi26Impl: finds the platform FontFamily class and
// Typeface's createFromFamiliesWithDefault by reflection; null where the platform lacks them.
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Method;

public abstract class TypefaceCompatApi26 {
    public final Class fontFamily;
    public final Method createFromFamiliesWithDefaultMethod;

    public TypefaceCompatApi26() {
        Class family = null;
        Method create = null;
        try {
            family = Class.forName("android.graphics.FontFamily");
            create = obtainCreateFromFamiliesWithDefaultMethod(family);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
        }
        fontFamily = family;
        createFromFamiliesWithDefaultMethod = create;
    }

    public abstract Typeface createFromFamiliesWithDefault(Object family);

    public abstract Method obtainCreateFromFamiliesWithDefaultMethod(Class familyClass) throws NoSuchMethodException;
}
