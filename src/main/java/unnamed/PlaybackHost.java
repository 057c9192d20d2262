/*
 * Declares a playback component that is prepared with a listener, a context, two loopers and a
 * clock, then queried for readiness and finally released.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public interface PlaybackHost {

  interface Listener {}

  void prepare(
      Listener listener,
      Context context,
      Looper mainThreadLooper,
      Looper applicationLooper,
      FrameClock clock);

  boolean isReady();

  void release();
}
