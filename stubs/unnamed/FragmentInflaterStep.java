// Stand-in for an R8-outlined androidx.fragment step taken before the inflater gives up on a tag
// already in the fragment store (its body did not survive shrinking): nothing to do.
package unnamed;

public final class FragmentInflaterStep {
    public static void beforeGivingUp() {
    }
}
