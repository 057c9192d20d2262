/*
 * The planned film (the recipe) that FilmPlanner gets back from the studio's planning job: the
 * film settings, one Shot per picture, the caption cues, the world flag, the engine name, the
 * server's note and the whole result JSON (free_left, film_id, dress, clips, toon, caption_sheet).
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilmRecipe {
    /** The result's "film" object: aspect, w, h, fps, caption_style. */
    public final JSONObject settings;
    public final ArrayList<Shot> shots;
    public final JSONArray captions;
    public final boolean world;
    /** "toon", "manga", "caseboard" or empty. */
    public final String engine;
    public final String note;
    /** The whole planning result as the server sent it. */
    public final JSONObject info;

    public FilmRecipe(JSONObject settings, ArrayList<Shot> shots, JSONArray captions, boolean world, String engine, String note, JSONObject info) {
        this.settings = settings;
        this.shots = shots;
        this.captions = captions;
        this.world = world;
        this.engine = engine;
        this.note = note;
        this.info = info;
    }
}
