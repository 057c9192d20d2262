/*
 * One answer of a voice service: the HTTP status and its JSON body ({} when the body was not JSON).
 */
package unnamed;

import org.json.JSONObject;

public final class ApiResponse {
    public final int status;
    public final JSONObject body;

    public ApiResponse(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }
}
