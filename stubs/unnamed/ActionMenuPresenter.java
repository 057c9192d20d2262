// Stand-in for androidx.appcompat's ActionMenuPresenter: showOverflowMenu() shows the overflow menu of an action mode's bar.
package unnamed;

public interface ActionMenuPresenter {
    boolean showOverflowMenu();
}
