// Stand-in for androidx.appcompat's MenuBuilder: an action mode's menu, with the items' default show-as-action and
// the callback told of selections; stopDispatchingItemsChanged() holds back item-change updates and
// startDispatchingItemsChanged() lets them through again.
package unnamed;

import android.content.Context;

public class MenuBuilder {
    public final Context context;
    public int defaultShowAsAction;
    public MenuBuilderCallback callback;
    public boolean holdUpdates;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public final void stopDispatchingItemsChanged() {
        holdUpdates = true;
    }

    public final void startDispatchingItemsChanged() {
        holdUpdates = false;
    }
}
