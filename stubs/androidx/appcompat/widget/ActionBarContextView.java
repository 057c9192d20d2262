// Stand-in for androidx.appcompat.widget.ActionBarContextView: the bar shown while an action mode runs, with its
// title, subtitle and custom view, its close button, menu presenter and title-optional flag; killMode() empties
// the bar.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBarContextView extends LinearLayout {
    public View closeView;
    public unnamed.ActionMenuPresenter actionMenuPresenter;
    public boolean titleOptional;
    private CharSequence title;
    private CharSequence subtitle;
    private View customView;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setCustomView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public void killMode() {
        removeAllViews();
        customView = null;
    }
}
