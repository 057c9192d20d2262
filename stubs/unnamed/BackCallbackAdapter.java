// Stand-in for androidx.appcompat's Api33Impl back-callback lambda: a platform back callback running its Runnable.
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackAdapter implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onBackInvoked() {
        ((Runnable) target).run();
    }
}
