// Stands in for Media3's SystemClock: the FrameClock read from android.os.SystemClock and System.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class SystemFrameClock implements FrameClock {
    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    @Override
    public ClockHandler createHandler(Looper looper, Handler.Callback callback) {
        return new ClockHandler(new Handler(looper, callback));
    }

    @Override
    public void onThreadBlocked() {
    }
}
