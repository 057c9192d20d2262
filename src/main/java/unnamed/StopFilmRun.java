/*
 * Work run on a thread of its own. Kind 1 follows a cancelled film: it moves StudioUtil.generation on,
 * so a recipe poll of the old run stops, and disconnects the studio request still in flight.
 */
package unnamed;

import java.net.HttpURLConnection;

public final class StopFilmRun implements Runnable {
    public final int kind;

    public StopFilmRun(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        StudioUtil.generation++;
        HttpURLConnection connection = StudioUtil.activeConnection;
        if (connection != null) connection.disconnect();
    }
}
