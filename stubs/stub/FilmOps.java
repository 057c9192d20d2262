// Stand-in for the studio server's film events (film_made, film_failed): kept in order; a film made counts
// against the machine's free films of the day.
package stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class FilmOps {
    /** The events as "event film_id", in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    static void install() {
        StubServer.ops.put("event", (args, env) -> {
            events.add(args.optString("event") + " " + args.optInt("film_id"));
            if (args.optString("event").equals("film_made")) StudioOps.used.merge(StudioOps.today(env.optString("machine")), 1, Integer::sum);
            return new JSONObject();
        });
    }
}
