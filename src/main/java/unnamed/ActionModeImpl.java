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

    public final ActionBarDelegate actionBarDelegate;
    public final MenuBuilder menu;

    public ActionModeImpl(ActionBarDelegate actionBarDelegate, Context context, ActionModeCallback callback) {
        this.actionBarDelegate = actionBarDelegate;
        this.context = context;
        this.callback = callback;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuBuilder.defaultShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.menu = menuBuilder;
        // Registering as the menu's callback routes onMenuItemSelected and onMenuModeChanged to
        // this object.
        menuBuilder.callback = this;
    }

    @Override
    public final void finish() {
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
        actionBarDelegate.animateToMode(false);
        ActionBarContextView actionBarContextView = actionBarDelegate.contextView;
        if (actionBarContextView.closeView == null) {
            actionBarContextView.killMode();
        }
        actionBarDelegate.overlayLayout.setHideOnContentScrollEnabled(actionBarDelegate.hideOnContentScroll);
        // Clearing the active mode makes later invalidate and finish calls do nothing.
        actionBarDelegate.actionMode = null;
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
        return this.actionBarDelegate.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.actionBarDelegate.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.actionBarDelegate.actionMode == this) {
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
        return this.actionBarDelegate.contextView.titleOptional;
    }

    @Override
    public final void setCustomView(View view) {
        this.actionBarDelegate.contextView.setCustomView(view);
        this.customViewRef = new WeakReference<>(view);
    }

    @Override
    public final void setSubtitle(int resId) {
        // Resource ids are resolved through the resources of the delegate's context.
        setSubtitle(this.actionBarDelegate.context.getResources().getString(resId));
    }

    @Override
    public final void setTitle(int resId) {
        setTitle(this.actionBarDelegate.context.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.actionBarDelegate.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.actionBarDelegate.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // Stored in the inherited field titleOptionalHint and mirrored on the context view.
        this.titleOptionalHint = titleOptional;
        this.actionBarDelegate.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ActionModeCallback callback = this.callback;
        if (callback != null) {
            return callback.wrapped.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder) {
        if (this.callback != null) {
            invalidate();
            // After invalidating, the context view's menu presenter is refreshed as well, if
            // it is present.
            ActionMenuPresenter menuPresenter = this.actionBarDelegate.contextView.actionMenuPresenter;
            if (menuPresenter != null) {
                menuPresenter.showOverflowMenu();
            }
        }
    }
}
