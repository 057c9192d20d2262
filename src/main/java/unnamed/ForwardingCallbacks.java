/*
 * Adapts several listener interfaces to static TimelineController handlers, passing the held
 * controller first and casting the untyped arguments to the types those handlers expect.
 */
package unnamed;

public final class ForwardingCallbacks implements ListenerRegistry.OnValueChangedListener, SelectionEvents.OnItemSelectedListener, DismissEvents.OnDismissListener, ListenerEvents.Listener, ListenerRegistry.OnTouchListener {

	public final TimelineController target;

	public ForwardingCallbacks(TimelineController receiver) { this.target = receiver; }

	/**
	 * Both arguments must be boxed Integers; any other type throws ClassCastException.
	 */
	@Override public void onRangeChanged(Object p0, Object p1) { TimelineController.handleRangeChange(target, (int) p0, (int) p1); }
	@Override public void onItemBound(Object p0, FlagSet p1) { TimelineController.handleItemBound(target, (Items.Item) p0, p1); }
	public void onEnabledChanged(boolean p0) { TimelineController.handleEnabledChange(target, p0); }
	@Override public void invoke(Object p0) { TimelineController.handleItem(target, (Items.Item) p0); }

}
