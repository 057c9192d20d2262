// Stand-in for androidx.appcompat's Toolbar: the platform Toolbar, with the expanded-item presenter
// and the show-overflow step that ToolbarTask runs.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ExpandedItemPresenter;

public class Toolbar extends android.widget.Toolbar {
    public ExpandedItemPresenter expandedMenuPresenter;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showOverflow() {
        showOverflowMenu();
    }
}
