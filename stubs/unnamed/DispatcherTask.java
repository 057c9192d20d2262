// Stand-in for androidx.activity's OnBackPressedDispatcher lambdas: kind 0 refreshes the platform back
// registration when a callback's enabled state changes, kind 1 (the platform back callback) dispatches a press.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatcherTask implements Function0<Unit> {
    public final int kind;
    public final BackCallbackHelper helper;

    public DispatcherTask(int kind, BackCallbackHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final Unit invoke() {
        if (this.kind == 0) {
            this.helper.updateRegistration();
        } else {
            this.helper.onBackPressed();
        }
        return Unit.INSTANCE;
    }
}
