// Stands in for androidx.core ContextCompat.startForegroundService: starts a service in the foreground from API 26.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class WorkServiceStarter {
    public static void start(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
