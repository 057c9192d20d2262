// Stand-in for androidx.appcompat's MenuBuilder: an action mode's menu. l is the items' default show-as-action,
// e the callback told of selections; w() holds back item-change updates and v() lets them through again.
package unnamed;

import android.content.Context;

public class MenuBuilder {
    public final Context context;
    public int l;
    public MenuBuilderCallback e;
    public boolean holdUpdates;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public final void w() {
        holdUpdates = true;
    }

    public final void v() {
        holdUpdates = false;
    }
}
