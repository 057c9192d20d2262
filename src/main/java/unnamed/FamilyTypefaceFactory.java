/*
 * Creates a Typeface from one font-family object by reflection. obtainCreateFromFamiliesWithDefaultMethod finds Typeface's
 * createFromFamiliesWithDefault, which takes an array of the given class, a fallback family name
 * and two ints. createFromFamiliesWithDefault calls the method held in createFromFamiliesWithDefaultMethod with a one-element array of type fontFamily, "sans-serif", -1
 * and -1.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FamilyTypefaceFactory extends TypefaceCompatApi26 {
    @Override
    public final Typeface createFromFamiliesWithDefault(Object family) {
        try {
            Object families = Array.newInstance(fontFamily, 1);
            Array.set(families, 0, family);
            return (Typeface) createFromFamiliesWithDefaultMethod.invoke(null, families, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Method obtainCreateFromFamiliesWithDefaultMethod(Class familyClass) throws NoSuchMethodException {
        Class<?> familyArrayClass = Array.newInstance(familyClass, 1).getClass();
        Class<?> intClass = Integer.TYPE;
        Class[] parameterTypes = new Class[4];
        parameterTypes[0] = familyArrayClass;
        parameterTypes[1] = String.class;
        parameterTypes[2] = intClass;
        parameterTypes[3] = intClass;
        Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", parameterTypes);
        // Access checks are switched off so the later invoke can reach the method.
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }
}
