/*
 * The user's saved cast and places, kept in the studio prefs as JSON arrays under "cast"
 * ({name, role, outfit} objects) and "places" (strings). Nothing saved gives the default cast,
 * which is empty, and no places.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CastStore {
    public static final List<CastMember> defaultCast = Collections.emptyList();

    private CastStore() {
    }

    public static ArrayList<CastMember> loadCast(SharedPreferences prefs) {
        ArrayList<CastMember> cast = new ArrayList<>(defaultCast);
        JSONArray saved = read(prefs, "cast");
        if (saved != null) {
            cast.clear();
            for (int i = 0; i < saved.length(); i++) {
                JSONObject member = saved.optJSONObject(i);
                if (member != null && member.optString("name").length() > 0) {
                    cast.add(new CastMember(member.optString("name"), member.optString("role"), member.optString("outfit")));
                }
            }
        }
        return cast;
    }

    public static ArrayList<String> loadPlaces(SharedPreferences prefs) {
        ArrayList<String> places = new ArrayList<>();
        JSONArray saved = read(prefs, "places");
        if (saved != null) {
            for (int i = 0; i < saved.length(); i++) {
                String place = saved.optString(i);
                if (place.length() > 0) {
                    places.add(place);
                }
            }
        }
        return places;
    }

    // A missing or unreadable entry counts as nothing saved.
    private static JSONArray read(SharedPreferences prefs, String key) {
        try {
            String raw = prefs.getString(key, null);
            return raw == null ? null : new JSONArray(raw);
        } catch (JSONException e) {
            return null;
        }
    }
}
