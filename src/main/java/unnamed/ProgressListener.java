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
    public final Object update;

    public ProgressListener(int kind, Object update) {
        this.kind = kind;
        this.update = update;
    }

    @Override
    public final Object invoke(Object bytes) {
        UpdateInfo info = (UpdateInfo) update;
        AppState.progress = (int) (((Number) bytes).longValue() * 100 / info.size);
        AppState.lastProgressAt = System.currentTimeMillis();
        AppState.notifyListeners();
        return Unit.INSTANCE;
    }
}
