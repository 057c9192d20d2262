// Stand-in for androidx.appcompat's MenuPresenter.Callback (onCloseMenu as a, onOpenSubMenu as r).
package unnamed;

public interface bj {
    void a(la0 menu, boolean allMenusAreClosing);

    boolean r(la0 subMenu);
}
