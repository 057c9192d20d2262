/*
 * Action mode tied to an ActionBarDelegate, whose field actionMode marks which mode is currently active.
 * Title, subtitle and custom view are forwarded to the delegate's context view. The mode's own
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
        menuBuilder.defaultShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.menu = menuBuilder;
        // Registering as the menu's callback routes onMenuItemSelected and onMenuModeChanged to
        // this object.
        menuBuilder.callback = this;
    }

    @Override
    public final void finish() {
        ActionBarDelegate actionBarDelegate = this.presenter;
        // Finishing a mode that is no longer active does nothing.
        if (actionBarDelegate.actionMode != this) {
            return;
        }
        // When deferModeDestroy is set, the callback is stored on the delegate for later instead of being called
        // now.
        if (actionBarDelegate.deferModeDestroy) {
            actionBarDelegate.deferredDestroyActionMode = this;
            actionBarDelegate.deferredModeDestroyCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        // With the callback gone, later menu selections return false and mode changes are ignored.
        this.callback = null;
        ActionBarDelegate actionBarDelegate2 = this.presenter;
        actionBarDelegate2.animateToMode(false);
        ActionBarContextView actionBarContextView = actionBarDelegate2.contextView;
        if (actionBarContextView.closeView == null) {
            actionBarContextView.killMode();
        }
        actionBarDelegate2.overlayLayout.setHideOnContentScrollEnabled(actionBarDelegate2.hideOnContentScroll);
        // Clearing the active mode makes later invalidate and finish calls do nothing.
        actionBarDelegate2.actionMode = null;
    }

    @Override
    public final View getCustomView() {
        Reference<View> reference = this.customViewRef;
        if (reference != null) {
            return reference.get();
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
        return this.presenter.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.presenter.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.presenter.actionMode == this) {
            // The finally block makes startDispatchingItemsChanged run after stopDispatchingItemsChanged even if the callback throws.
            this.menu.stopDispatchingItemsChanged();
            try {
                this.callback.onPrepareActionMode(this, this.menu);
            } finally {
                this.menu.startDispatchingItemsChanged();
            }
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.presenter.contextView.titleOptional;
    }

    @Override
    public final void setCustomView(View view) {
        this.presenter.contextView.setCustomView(view);
        this.customViewRef = new WeakReference<>(view);
    }

    @Override
    public final void setSubtitle(int i) {
        // Resource ids are resolved through the resources of the delegate's context.
        setSubtitle(this.presenter.context.getResources().getString(i));
    }

    @Override
    public final void setTitle(int i) {
        setTitle(this.presenter.context.getResources().getString(i));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.presenter.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.presenter.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // Stored in the inherited field titleOptionalHint and mirrored on the context view.
        this.titleOptionalHint = titleOptional;
        this.presenter.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ActionModeCallback callback2 = this.callback;
        if (callback2 != null) {
            return callback2.wrapped.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder) {
        if (this.callback != null) {
            invalidate();
            // After invalidating, the context view's menu presenter is refreshed as well, if
            // it is present.
            ActionMenuPresenter menuPresenter = this.presenter.contextView.actionMenuPresenter;
            if (menuPresenter != null) {
                menuPresenter.showOverflowMenu();
            }
        }
    }
}
