// Stands in for androidx.core's NotificationManagerCompat: the context's NotificationManager (op).
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class AppOpsCheck {
    public final NotificationManager op;

    public AppOpsCheck(Context context) {
        this.op = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
