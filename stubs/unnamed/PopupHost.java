// Stand-in for androidx.appcompat's MenuPopupHelper: told when its popup window is dismissed.
package unnamed;

public interface PopupHost {
    void onPopupDismissed();
}
