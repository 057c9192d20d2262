/*
 * Runnable that acts on a toolbar by kind. Kind 0 collapses the expanded action view held by the
 * toolbar's expanded-menu presenter, and any other kind calls showOverflow on the toolbar.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final int kind;
    public final Toolbar toolbar;

    public ToolbarTask(Toolbar toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ExpandedItemPresenter presenter = this.toolbar.expandedMenuPresenter;
                // When there is no presenter or no expanded item, there is nothing to collapse and
                // the task does nothing.
                ToolbarMenuItem item = presenter == null ? null : presenter.expandedItem;
                if (item != null) {
                    item.collapseActionView();
                }
                break;
            default:
                this.toolbar.showOverflow();
                break;
        }
    }
}
