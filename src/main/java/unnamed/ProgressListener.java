/*
 * A download's progress listener: kind 2 gets the bytes of the update package on disk and
 * publishes the percent of info.size in AppState, with the time of that progress, to its
 * listeners.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressListener implements Function1 {
    public final int kind;
    public final Object arg;

    public ProgressListener(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object bytes) {
        UpdateInfo info = (UpdateInfo) arg;
        AppState.progress = (int) (((Number) bytes).longValue() * 100 / info.size);
        AppState.lastProgressAt = System.currentTimeMillis();
        AppState.notifyListeners();
        return Unit.INSTANCE;
    }
}
