// Stands in for androidx.core NotificationCompat.Builder: the fields and calls FilmHelpers uses, built into a
// notice by the platform Notification.Builder on the given channel.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotifyBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public NotifyStyle style;

    public NotifyBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    // Texts longer than 5120 characters are cut, as the notification service would.
    public static CharSequence trimText(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int mask) {
        notification.flags |= mask;
    }

    public void setStyle(NotifyStyle style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId).setSmallIcon(notification.icon)
                .setWhen(notification.when).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
