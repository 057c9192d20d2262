// Stand-in for androidx.appcompat's action-mode callback wrapper (AppCompatDelegate's ActionModeCallbackWrapper):
// g is the wrapped callback; f (onDestroyActionMode) and g (onPrepareActionMode) are hooks its user overrides.
package unnamed;

public class ActionModeCallback {
    public FragmentStore g;

    public void f(ActionModeImpl mode) {
    }

    public boolean g(ActionModeImpl mode, MenuBuilder menu) {
        return false;
    }
}
