/*
 * Static helpers for back handling: find a view's back dispatcher, wrap a Runnable as a back
 * callback, and register or unregister that callback. Dispatcher and callback are passed as Object
 * and cast here.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackApi {

  public static OnBackInvokedDispatcher findDispatcher(View view) {
    return view.findOnBackInvokedDispatcher();
  }

  public static OnBackInvokedCallback createBackCallback(Runnable callback) {
    Objects.requireNonNull(callback);
    return new BackCallbackAdapter(2, callback);
  }

  /**
   * Registration uses overlay priority, which the platform dispatches ahead of default-priority
   * callbacks.
   */
  public static void registerBackCallback(Object dispatcher, Object callback) {
    ((OnBackInvokedDispatcher) dispatcher)
        .registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_OVERLAY, (OnBackInvokedCallback) callback);
  }

  public static void unregisterBackCallback(Object dispatcher, Object callback) {
    ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
  }
}
