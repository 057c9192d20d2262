// Stand-in for androidx.appcompat's action-mode callback wrapper (AppCompatDelegate's ActionModeCallbackWrapper):
// wrapped is the wrapped callback; onDestroyActionMode and onPrepareActionMode are hooks its user overrides.
package unnamed;

public class ActionModeCallback {
    public FragmentStore wrapped;

    public void onDestroyActionMode(ActionModeImpl mode) {
    }

    public boolean onPrepareActionMode(ActionModeImpl mode, MenuBuilder menu) {
        return false;
    }
}
