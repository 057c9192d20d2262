// Stand-in for androidx.fragment's FragmentFactory: loads and instantiates a fragment class by name.
package unnamed;

public class FragmentFactory {
    public static Class loadFragmentClass(ClassLoader classLoader, String className) throws ClassNotFoundException {
        return Class.forName(className, false, classLoader);
    }

    public Fragment instantiate(String className) {
        try {
            return (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
    }
}
