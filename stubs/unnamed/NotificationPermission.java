// Stands in for androidx.core's NotificationManagerCompat.areNotificationsEnabled: hands on to the platform's.
package unnamed;

import android.app.NotificationManager;

public final class NotificationPermission {
    public static boolean isAllowed(NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }
}
