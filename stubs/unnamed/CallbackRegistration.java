// Stand-in for androidx.activity's OnBackPressedDispatcher.LifecycleOnBackPressedCancellable: keeps a back
// callback in its dispatcher while the owner is started (added at ON_START, removed at ON_STOP) and lets go of
// the lifecycle when it is destroyed.
package unnamed;

public final class CallbackRegistration implements LifecycleEventObserver {
    public final BackCallbackHelper helper;
    public final LifecycleRegistry lifecycle;
    public final BackPressCallback callback;

    public CallbackRegistration(BackCallbackHelper helper, LifecycleRegistry lifecycle, BackPressCallback callback) {
        this.helper = helper;
        this.lifecycle = lifecycle;
        this.callback = callback;
        lifecycle.addObserver(this);
        // An owner already started gets the callback at once, as a lifecycle replays its state to a new observer.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) onStateChanged(LifecycleEvent.ON_START);
    }

    @Override
    public final void onStateChanged(LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            if (!this.helper.callbacks.contains(this.callback)) this.helper.callbacks.addLast(this.callback);
        } else if (event == LifecycleEvent.ON_STOP || event == LifecycleEvent.ON_DESTROY) {
            this.helper.callbacks.remove(this.callback);
            if (event == LifecycleEvent.ON_DESTROY) {
                this.lifecycle.removeObserver(this);
                this.callback.cancellables.remove(this);
            }
        } else {
            return;
        }
        this.helper.updateRegistration();
    }
}
