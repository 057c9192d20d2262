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

    public CallbackAdapter(int index, int type, Object obj) {
        this.type = type;
        this.target = obj;
        this.index = index;
    }

    @Override
    public void invoke(Object obj) {
        switch (this.type) {
            case 0:
                TimelineController.onItemSelected((SelectionTarget) this.target, this.index, (Items.Item) obj);
                return;
            // Every type other than 0 lands here, so target must then be a MoveTarget or the cast
            // fails.
            default:
                TimelineController.onItemMoved((MoveTarget) this.target, this.index, (Items.Item) obj);
                return;
        }
    }

    @Override
    public void onSample(SampleSource sampleSource, TrackFormat mediaFormat2, long j, long j2) {
        ElementEditor.dispatchSample((ElementEditor) this.target, this.index, sampleSource, mediaFormat2, j, j2);
    }
}
