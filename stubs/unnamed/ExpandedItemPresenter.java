// Stand-in for androidx.appcompat's Toolbar.ExpandedActionViewMenuPresenter: holds the menu item whose action view is expanded.
package unnamed;

public class ExpandedItemPresenter {
    public ToolbarMenuItem expandedItem;
}
