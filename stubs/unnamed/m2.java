// Stand-in for androidx.appcompat's ActionMenuPresenter: l() shows the overflow menu of an action mode's bar.
package unnamed;

public interface m2 {
    boolean l();
}
