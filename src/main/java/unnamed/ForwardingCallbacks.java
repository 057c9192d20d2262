/*
 * Adapts several listener interfaces to static TimelineController handlers, passing the held
 * controller first and casting the untyped arguments to the types those handlers expect.
 */
package unnamed;

public final class ForwardingCallbacks implements ListenerRegistry.OnValueChangedListener, SelectionEvents.OnItemSelectedListener, DismissEvents.OnDismissListener, ListenerEvents.Listener, ListenerRegistry.OnTouchListener {

	public final TimelineController target;

	public ForwardingCallbacks(TimelineController target) { this.target = target; }

	/**
	 * Both arguments must be boxed Integers; any other type throws ClassCastException.
	 */
	@Override public void onRangeChanged(Object from, Object to) { TimelineController.handleRangeChange(target, (int) from, (int) to); }
	@Override public void onItemBound(Object item, FlagSet payload) { TimelineController.handleItemBound(target, (Items.Item) item, payload); }
	public void onEnabledChanged(boolean enabled) { TimelineController.handleEnabledChange(target, enabled); }
	@Override public void invoke(Object item) { TimelineController.handleItem(target, (Items.Item) item); }

}
