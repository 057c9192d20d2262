// Stand-in for androidx.appcompat's MenuBuilder.Callback: told of a chosen item and of a change of the menu's mode.
package unnamed;

import android.view.MenuItem;

public interface MenuBuilderCallback {
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuModeChanged(MenuBuilder menu);
}
