// Stands in for Media3's HandlerWrapper: the Handler a FrameClock makes.
package unnamed;

import android.os.Handler;

public final class ClockHandler {
    public final Handler handler;

    public ClockHandler(Handler handler) {
        this.handler = handler;
    }
}
