// Stand-in for androidx.appcompat's MenuItemImpl: a platform MenuItem (collapseActionView).
package unnamed;

import android.view.MenuItem;

public interface ToolbarMenuItem extends MenuItem {
}
