/*
 * Routes back presses to the most recently added enabled BackPressCallback and falls back to the
 * supplied Runnable when none is enabled. On API 33 and later it also owns a platform
 * OnBackInvokedCallback and keeps it registered with dispatcher only while some callback is
 * enabled. Callbacks reach the helper on enable changes through the DispatcherTask stored in their
 * enabledChanged field. dispatcher must be assigned from outside before updateRegistration has any
 * effect.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

import kotlin.collections.ArrayDeque;

import online.belderio.stickfilm.StudioActivity;

public final class BackCallbackHelper {
    public final Runnable onBackPressed;
    public final ArrayDeque callbacks;
    public OnBackInvokedDispatcher dispatcher;
    public DispatcherTask enabledCallback;
    public OnBackInvokedCallback invokedCallback;
    public boolean registered;

    /**
     * Below API 33 both tasks stay null, so updateRegistration never touches the platform API.
     */
    public BackCallbackHelper(Runnable onBackPressed) {
        this.onBackPressed = onBackPressed;
        this.callbacks = new ArrayDeque();
        if (Build.VERSION.SDK_INT >= 33) {
            this.enabledCallback = new DispatcherTask(0, this);
            this.invokedCallback = BackInvokedApi.INSTANCE.createCallback(new DispatcherTask(1, this));
        }
    }

    public final void addCallback(StateHolder owner, BackPressCallback callback) {
        LifecycleRegistry lifecycle = owner.getLifecycleRegistry();
        // A destroyed owner never gets the callback attached.
        if (lifecycle.state == LifecycleState.DESTROYED) {
            return;
        }

        // The registration linking this helper, the lifecycle and the callback is stored in the
        // callback's cancellables.
        callback.cancellables.add(new CallbackRegistration(this, lifecycle, callback));
        if (Build.VERSION.SDK_INT >= 33) {
            // Registration is refreshed and enabledChanged set so later enable toggles on this
            // callback can notify the helper.
            updateRegistration();
            callback.enabledChanged = this.enabledCallback;
        }
    }

    public final void onBackPressed() {
        ListIterator iterator = this.callbacks.listIterator(this.callbacks.size());
        Object callback;
        // the most recently added enabled callback handles the press
        while (true) {
            if (!iterator.hasPrevious()) {
                callback = null;
                break;
            }
            Object it = iterator.previous();
            if (((BackPressCallback) it).enabled) {
                callback = it;
                break;
            }
        }
        BackPressCallback cb = (BackPressCallback) callback;
        if (cb != null) {
            // kind 0 belongs to a fragment manager, any other kind to the studio screen
            switch (cb.kind) {
                case 0: {
                    FragmentManager fm = (FragmentManager)cb.owner;
                    fm.ensureExecReady(true);
                    // When fm.onBackPressedCallback.enabled is false the press goes to
                    // fm.backDispatcher.onBackPressed(); otherwise the last entry of backStack is
                    // moved out and handed to removeRedundantOperationsAndExecute.
                    if (!fm.onBackPressedCallback.enabled) {
                        fm.backDispatcher.onBackPressed();
                        return;
                    } else {
                        fm.ensureExecReady(false);
                        fm.execPendingActions(true);
                        ArrayList records = fm.tmpRecords;
                        ArrayList isPops = fm.tmpIsPop;
                        ArrayList backStack = fm.backStack;
                        // lastIndex is the last index of backStack, so the loop below moves only that
                        // entry into tmpRecords with TRUE in tmpIsPop; a null or empty backStack gives
                        // -1 and nothing moves.
                        int lastIndex = backStack != null && !backStack.isEmpty() ? backStack.size() - 1 : -1;
                        if (lastIndex < 0) {
                            // Both paths end with updateOnBackPressedCallbackEnabled() followed by removing null
                            // values from the HashMap in fragmentStore.active.
                            fm.updateOnBackPressedCallbackEnabled();
                            fm.fragmentStore.active.values().removeAll(Collections.singleton(null));
                            return;
                        } else {
                            for(int i = fm.backStack.size() - 1; i >= lastIndex; i--) {
                                records.add(fm.backStack.remove(i));
                                isPops.add(Boolean.TRUE);
                            }

                            fm.executingActions = true;

                            // cleanupExec() runs in finally so it follows
                            // removeRedundantOperationsAndExecute even when it throws.
                            try {
                                fm.removeRedundantOperationsAndExecute(fm.tmpRecords, fm.tmpIsPop);
                            } finally {
                                fm.cleanupExec();
                            }

                            fm.updateOnBackPressedCallbackEnabled();
                            fm.fragmentStore.active.values().removeAll(Collections.singleton(null));
                            return;
                        }
                    }
                }
                default: {
                    StudioActivity activity = (StudioActivity)cb.owner;
                    Callback navigator = activity.backCallback;
                    // A non-null backCallback takes the press through getValue().
                    if (navigator != null) {
                        navigator.getValue();
                    } else {
                        // Otherwise cb is disabled and its listener told before the press goes to
                        // backDispatcher, so a search for an enabled callback during that call
                        // skips cb; it is re-enabled and the listener told again afterward.
                        cb.enabled = false;
                        DispatcherTask onDisabled = cb.enabledChanged;
                        if (onDisabled != null) {
                            onDisabled.invoke();
                        }

                        activity.backDispatcher.onBackPressed();
                        cb.enabled = true;
                        DispatcherTask onEnabled = cb.enabledChanged;
                        if (onEnabled != null) {
                            onEnabled.invoke();
                        }
                    }
                    return;
                }
            }
        } else {
            // With no enabled callback the constructor's Runnable handles the press.
            this.onBackPressed.run();
        }
    }

    public final void updateRegistration() {
        ArrayDeque callbacks = this.callbacks;
        boolean shouldBeRegistered;
        // Registration is wanted only while at least one callback is enabled; an empty list gives
        // false.
        if (callbacks != null && callbacks.isEmpty()) {
            shouldBeRegistered = false;
        } else {
            shouldBeRegistered = false;
            for(Object next : callbacks) {
                if (((BackPressCallback)next).enabled) {
                    shouldBeRegistered = true;
                    break;
                }
            }
        }

        OnBackInvokedDispatcher dispatcher = this.dispatcher;
        OnBackInvokedCallback onBackInvokedCallback = this.invokedCallback;
        // The registered flag pairs each register with one unregister, so repeated calls with
        // unchanged state do nothing; register passes priority 0.
        if (dispatcher != null && onBackInvokedCallback != null) {
            BackInvokedApi api = BackInvokedApi.INSTANCE;
            if (shouldBeRegistered && !this.registered) {
                api.register(dispatcher, 0, onBackInvokedCallback);
                this.registered = true;
            } else if (!shouldBeRegistered && this.registered) {
                api.unregister(dispatcher, onBackInvokedCallback);
                this.registered = false;
            }
        }
    }
}
