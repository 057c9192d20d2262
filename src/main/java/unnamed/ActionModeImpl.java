/*
 * Action mode tied to an ActionBarDelegate, whose field i marks which mode is currently active.
 * Title, subtitle and custom view are forwarded to the delegate's context view f. The mode's own
 * MenuBuilder reports selections and mode changes back here, and these reach the callback until
 * finish clears it.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionMode implements MenuBuilderCallback {
    public final Context context;
    public ActionModeCallback callback;
    /**
     * Held weakly so the mode does not keep the view alive.
     */
    public WeakReference<View> customViewRef;

    public final ActionBarDelegate presenter;
    public final MenuBuilder menu;

    public ActionModeImpl(ActionBarDelegate actionBarDelegate, Context context, ActionModeCallback actionModeCallback) {
        this.presenter = actionBarDelegate;
        this.context = context;
        this.callback = actionModeCallback;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuBuilder.l = 1;
        this.menu = menuBuilder;
        // Registering as the menu's callback routes onMenuItemSelected and onMenuModeChanged to
        // this object.
        menuBuilder.e = this;
    }

    @Override
    public final void finish() {
        ActionBarDelegate actionBarDelegate = this.presenter;
        // Finishing a mode that is no longer active does nothing.
        if (actionBarDelegate.i != this) {
            return;
        }
        // When p is set, the callback is stored on the delegate for later instead of being called
        // now.
        if (actionBarDelegate.p) {
            actionBarDelegate.j = this;
            actionBarDelegate.k = this.callback;
        } else {
            this.callback.f(this);
        }
        // With the callback gone, later menu selections return false and mode changes are ignored.
        this.callback = null;
        ActionBarDelegate actionBarDelegate2 = this.presenter;
        actionBarDelegate2.a(false);
        ActionBarContextView actionBarContextView = actionBarDelegate2.f;
        if (actionBarContextView.closeView == null) {
            actionBarContextView.killMode();
        }
        actionBarDelegate2.c.setHideOnContentScrollEnabled(actionBarDelegate2.u);
        // Clearing the active mode makes later invalidate and finish calls do nothing.
        actionBarDelegate2.i = null;
    }

    @Override
    public final View getCustomView() {
        Reference<View> reference = this.customViewRef;
        if (reference != null) {
            return (View) reference.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.presenter.f.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.presenter.f.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.presenter.i == this) {
            // The finally block makes v run after w even if the callback throws.
            this.menu.w();
            try {
                this.callback.g(this, this.menu);
            } finally {
                this.menu.v();
            }
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.presenter.f.titleOptional;
    }

    @Override
    public final void setCustomView(View view) {
        this.presenter.f.setCustomView(view);
        this.customViewRef = new WeakReference<>(view);
    }

    @Override
    public final void setSubtitle(int i) {
        // Resource ids are resolved through the resources of the delegate's field a.
        setSubtitle(this.presenter.a.getResources().getString(i));
    }

    @Override
    public final void setTitle(int i) {
        setTitle(this.presenter.a.getResources().getString(i));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.presenter.f.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.presenter.f.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // Stored in the inherited field g and mirrored on the context view.
        this.g = titleOptional;
        this.presenter.f.setTitleOptional(titleOptional);
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ActionModeCallback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.g.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder) {
        if (this.callback != null) {
            invalidate();
            // After invalidating, the context view's menu presenter is refreshed as well, if
            // it is present.
            ActionMenuPresenter menuPresenter = this.presenter.f.actionMenuPresenter;
            if (menuPresenter != null) {
                menuPresenter.showOverflowMenu();
            }
        }
    }
}
