// Stands in for androidx.core's NotificationManagerCompat: the context's NotificationManager.
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    public final NotificationManager notificationManager;

    /**
     * This constructor is public here; in androidx.core it is private, and callers get an instance
     * through NotificationManagerCompat.from(context).
     */
    public NotificationManagerCompat(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
