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
import java.util.HashMap;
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
        ArrayDeque dispatchers = this.callbacks;
        Object iterator = dispatchers.listIterator(dispatchers.size());
        Object callback;
        // the most recently added enabled callback handles the press
        while (true) {
            if (!((ListIterator) iterator).hasPrevious()) {
                callback = null;
                break;
            }
            Object it = ((ListIterator) iterator).previous();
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
                    // When fm.onBackPressedCallback.enabled is false the press goes to fm.backDispatcher.onBackPressed(); otherwise the last entry of
                    // backStack is moved out and handed to removeRedundantOperationsAndExecute.
                    if (!fm.onBackPressedCallback.enabled) {
                        fm.backDispatcher.onBackPressed();
                        return;
                    } else {
                        FragmentManager fm2 = (FragmentManager)cb.owner;
                        fm2.ensureExecReady(false);
                        fm2.execPendingActions(true);
                        ArrayList records2 = (ArrayList)fm2.tmpRecords;
                        ArrayList isPops2 = (ArrayList)fm2.tmpIsPop;
                        ArrayList tmpRecords2 = (ArrayList)fm2.backStack;
                        // POP_ALL2 is the last index of backStack, so the loop below moves only that entry
                        // into tmpRecords with TRUE in tmpIsPop; a null or empty backStack gives -1 and nothing moves.
                        int POP_ALL2 = tmpRecords2 != null && !tmpRecords2.isEmpty() ? tmpRecords2.size() - 1 : -1;
                        if (POP_ALL2 < 0) {
                            // Both paths end with updateOnBackPressedCallbackEnabled() followed by removing null values from the
                            // HashMap in fragmentStore.active.
                            fm2.updateOnBackPressedCallbackEnabled();
                            ((HashMap)(((FragmentManager)cb.owner).fragmentStore.active)).values().removeAll(Collections.singleton(null));
                            return;
                        } else {
                            for(int i2 = ((ArrayList)(((FragmentManager)cb.owner).backStack)).size() - 1; i2 >= POP_ALL2; i2--) {
                                records2.add(((FragmentManager)cb.owner).backStack.remove(i2));
                                isPops2.add(Boolean.TRUE);
                            }

                            fm2.executingActions = true;

                            // cleanupExec() runs in finally so it follows removeRedundantOperationsAndExecute even when it throws.
                            try {
                                fm2.removeRedundantOperationsAndExecute(fm2.tmpRecords, fm2.tmpIsPop);
                            } finally {
                                fm2.cleanupExec();
                            }

                            fm2.updateOnBackPressedCallbackEnabled();
                            ((HashMap)(((FragmentManager)cb.owner).fragmentStore.active)).values().removeAll(Collections.singleton(null));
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
                        DispatcherTask callback2 = cb.enabledChanged;
                        if (callback2 != null) {
                            callback2.invoke();
                        }

                        activity.backDispatcher.onBackPressed();
                        cb.enabled = true;
                        DispatcherTask callback3 = cb.enabledChanged;
                        if (callback3 != null) {
                            callback3.invoke();
                        }
                    }
                    return;
                }
            }
        } else {
            // With no enabled callback the constructor's Runnable handles the press.
            Runnable fallback = this.onBackPressed;
            fallback.run();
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
