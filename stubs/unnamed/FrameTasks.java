// Stands in for Media3's MediaSourceList: its ForwardingEventListener (FrameTask) posts a media period's load events
// to the event listener, with the period as a (window index, period id) pair.
package unnamed;

import android.util.Pair;

public final class FrameTasks {
    /** Stands in for Media3's MediaSourceEventListener, the load events used here. */
    public interface Listener {
        void onLoadStarted(int windowIndex, Object periodId, ItemHandler info, MediaLoadData data);

        void onLoadCompleted(int windowIndex, Object periodId, ItemHandler info, MediaLoadData data);
    }

    public static final class FrameTask {
        public final Listener listener;

        public FrameTask(Listener listener) {
            this.listener = listener;
        }

        public static void notifyStarted(FrameTask task, Pair period, ItemHandler info, MediaLoadData data) {
            task.listener.onLoadStarted((Integer) period.first, period.second, info, data);
        }

        public static void notifyCompleted(FrameTask task, Pair period, ItemHandler info, MediaLoadData data) {
            task.listener.onLoadCompleted((Integer) period.first, period.second, info, data);
        }
    }
}
