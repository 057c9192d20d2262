package online.belderio.stickfilm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.FilmHelpers;

/*
 * Keeps the app in the foreground while a film is made, showing the progress notice (id 71).
 * running and lastMessage tell FilmHelpers.updateProgressNotice whether and what to post;
 * FilmHelpers.stopWorkService clears running and stops the service at the end of every film job.
 */
public final class WorkService extends Service {
    public static volatile boolean running;
    public static volatile String statusText = "";
    public static volatile String lastMessage = "";

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent != null ? intent.getStringExtra("text") : null;
        if (text == null) text = statusText;
        lastMessage = text;
        startForeground(71, FilmHelpers.buildProgressNotification(this, text));
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    // FilmBuilder's names for the film-ready notice and the end of the film job.
    public static void showNotice(Context context, String text) {
        FilmHelpers.showFilmReadyNotice(context, text);
    }

    public static void stop(Context context) {
        FilmHelpers.stopWorkService(context);
    }
}
