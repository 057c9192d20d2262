// Stand-in for androidx.appcompat's Toolbar: the platform Toolbar, with the expanded-item presenter (Q)
// and the show-overflow step (m) that ToolbarTask runs.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ExpandedItemPresenter;

public class Toolbar extends android.widget.Toolbar {
    public ExpandedItemPresenter Q;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void m() {
        showOverflowMenu();
    }
}
