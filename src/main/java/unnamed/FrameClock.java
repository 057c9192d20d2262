/*
 * Source of three system clock readings, handler creation and a blocked-thread hook, with a shared
 * default instance built on SystemFrameClock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public interface FrameClock {
    /** Default clock instance. */
    FrameClock DEFAULT = new SystemFrameClock();

    long elapsedRealtime();

    long currentTimeMillis();

    long uptimeMillis();

    ClockHandler createHandler(Looper looper, Handler.Callback callback);

    void onThreadBlocked();
}
