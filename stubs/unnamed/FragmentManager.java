// Stand-in for androidx.fragment's FragmentManager, the members the inflater factory (FragmentLayoutInflater) and
// the back dispatcher's kind-0 branch (BackCallbackHelper) read: its fragment store, factory, fragment
// lookup, back stack, pending-pop records, the back callback's enabled flag and the
// dispatcher a press falls through to. An app with no fragments finds nothing and pops nothing.
package unnamed;

import java.util.ArrayList;

public class FragmentManager {
    /** The enabled flag of the manager's back callback. */
    public static final class BackFlag {
        public boolean enabled;
    }

    /** Where a back press goes when the manager has nothing to pop. */
    public static final class Fallback {
        public Runnable onBack;

        public void onBackPressed() {
            if (onBack != null) onBack.run();
        }
    }

    public final FragmentStore fragmentStore;
    public final FragmentFactory fragmentFactory = new FragmentFactory();
    public final BackFlag onBackPressedCallback = new BackFlag();
    public final Fallback backDispatcher = new Fallback();
    public final ArrayList backStack = new ArrayList();
    public final ArrayList tmpRecords = new ArrayList();
    public final ArrayList tmpIsPop = new ArrayList();
    public boolean executingActions;

    public FragmentManager(FragmentStore store) {
        this.fragmentStore = store;
    }

    public Fragment findFragmentById() {
        return null;
    }

    /** Makes ready to run pending work. */
    public void ensureExecReady(boolean allowStateLoss) {
    }

    /** Runs pending work. */
    public boolean execPendingActions(boolean allowStateLoss) {
        return false;
    }

    /** Pops the recorded entries: each one leaves the back stack. */
    public void removeRedundantOperationsAndExecute(ArrayList records, ArrayList isPop) {
        backStack.removeAll(records);
    }

    /** Clears the records after a pop. */
    public void cleanupExec() {
        executingActions = false;
        tmpRecords.clear();
        tmpIsPop.clear();
    }

    /** Keeps the back callback enabled while entries remain. */
    public void updateOnBackPressedCallbackEnabled() {
        onBackPressedCallback.enabled = !backStack.isEmpty();
    }
}
