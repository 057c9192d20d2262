// Stand-in for androidx.activity.OnBackPressedCallback, joined with the app's callbacks: kind picks the
// handler BackCallbackHelper runs (1 = the studio screen, owner = the StudioActivity); it starts enabled.
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressCallback {
    public final int kind;
    public final Object owner;
    public boolean enabled = true;
    /** Told when enabled changes, once the callback is added to a dispatcher on API 33+. */
    public DispatcherTask enabledChanged;
    public final CopyOnWriteArrayList<CallbackRegistration> cancellables = new CopyOnWriteArrayList<>();

    public BackPressCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
