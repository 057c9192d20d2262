/*
 * Forwards callbacks to static handlers together with a stored index and target. As an event, type
 * 0 goes to TimelineController.onItemSelected and every other type to onItemMoved; as a sample
 * listener it always calls ElementEditor.dispatchSample.
 */
package unnamed;

public final class CallbackAdapter implements ListenableType.Event, SampleSource.Listener {
    public final int index;
    public final Object target;
    public final int type;

    public CallbackAdapter(int index, int type, Object target) {
        this.type = type;
        this.target = target;
        this.index = index;
    }

    @Override
    public void invoke(Object item) {
        switch (this.type) {
            case 0:
                TimelineController.onItemSelected((SelectionTarget) this.target, this.index, (Items.Item) item);
                return;
            // Every type other than 0 lands here, so target must then be a MoveTarget or the cast
            // fails.
            default:
                TimelineController.onItemMoved((MoveTarget) this.target, this.index, (Items.Item) item);
                return;
        }
    }

    @Override
    public void onSample(SampleSource sampleSource, TrackFormat format, long timeUs, long durationUs) {
        ElementEditor.dispatchSample((ElementEditor) this.target, this.index, sampleSource, format, timeUs, durationUs);
    }
}
