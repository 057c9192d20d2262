/*
 * Tells the studio server of an event of a film (such as film_failed) with a number and a message;
 * run on its own thread, and a failed report is only logged.
 */
package unnamed;

import android.util.Log;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;

public final class EventReport implements Runnable {
    public final StudioActivity activity;
    public final String event;
    public final int filmId;
    public final double value;
    public final String message;

    public EventReport(StudioActivity activity, String event, int filmId, double value, String message) {
        this.activity = activity;
        this.event = event;
        this.filmId = filmId;
        this.value = value;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            JSONObject args = new JSONObject().put("event", event).put("film_id", filmId).put("value", value)
                    .put("message", message);
            StudioUtil.postStudioRequest(activity, "free", "event", args, 30000);
        } catch (Exception e) {
            Log.w("SFM", "event report failed", e);
        }
    }
}
