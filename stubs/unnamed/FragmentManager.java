// Stand-in for androidx.fragment's FragmentManager, the members the inflater factory (FragmentLayoutInflater) and
// the back dispatcher's kind-0 branch (BackCallbackHelper) read: its fragment store (c), factory (t), fragment
// lookup (g()), back stack (d), pending-pop records (B, C), the back callback's enabled flag (g.a) and the
// dispatcher a press falls through to (f). An app with no fragments finds nothing and pops nothing.
package unnamed;

import java.util.ArrayList;

public class FragmentManager {
    /** The enabled flag of the manager's back callback. */
    public static final class BackFlag {
        public boolean a;
    }

    /** Where a back press goes when the manager has nothing to pop. */
    public static final class Fallback {
        public Runnable onBack;

        public void b() {
            if (onBack != null) onBack.run();
        }
    }

    public final FragmentStore c;
    public final FragmentFactory t = new FragmentFactory();
    public final BackFlag g = new BackFlag();
    public final Fallback f = new Fallback();
    public final ArrayList d = new ArrayList();
    public final ArrayList B = new ArrayList();
    public final ArrayList C = new ArrayList();
    public boolean b;

    public FragmentManager(FragmentStore store) {
        this.c = store;
    }

    public Fragment g() {
        return null;
    }

    /** Makes ready to run pending work. */
    public void e(boolean allowStateLoss) {
    }

    /** Runs pending work. */
    public boolean d(boolean allowStateLoss) {
        return false;
    }

    /** Pops the recorded entries: each one leaves the back stack. */
    public void j(ArrayList records, ArrayList isPop) {
        d.removeAll(records);
    }

    /** Clears the records after a pop. */
    public void a() {
        b = false;
        B.clear();
        C.clear();
    }

    /** Keeps the back callback enabled while entries remain. */
    public void k() {
        g.a = !d.isEmpty();
    }
}
