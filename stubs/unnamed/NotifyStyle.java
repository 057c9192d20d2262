// Stands in for androidx.core NotificationCompat.BigTextStyle: the expanded text of a notice.
package unnamed;

public final class NotifyStyle {
    public CharSequence bigText;

    public NotifyStyle(int kind) {
    }
}
