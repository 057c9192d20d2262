// Stands in for AppCompat's AppCompatTextViewAutoSizeHelper.invokeAndReturnWithDefault: calls a public no-argument
// method by name and gives the default when the method is missing or fails.
package unnamed;

public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    public static Object callOrDefault(Object target, String methodName, Object defaultValue) {
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
