/*
 * JSON reading helper of the film engines.
 */
package unnamed;

import org.json.JSONObject;

public final class CommonUtils {
    // A missing key or a JSON null gives "", where optString would give "null" for the latter.
    public static String stringOrEmpty(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}
