/*
 * One planned shot of a film: its time span in the voiceover, the spoken text, the picture prompt,
 * the camera move and the shot's raw JSON (which may hold "clip" and the engine's own object).
 */
package unnamed;

import org.json.JSONObject;

public final class Shot {
    public final double start;
    public final double end;
    public final String text;
    public final String prompt;
    public final String move;
    public final JSONObject data;

    public Shot(double start, double end, String text, String prompt, String move, JSONObject data) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.prompt = prompt;
        this.move = move;
        this.data = data;
    }
}
