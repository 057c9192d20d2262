// Stand-in for the toon drawing page (the page folder's index.html and its engine) in a WebView, which runs no page
// under Robolectric: the page takes its props (wbInit), goes to a frame (wbFrame) and draws that frame plainly from
// the props: the shot's colour (bg) and picture (img) from the shot that frame falls in (at, else the frames split
// evenly), and a mouth opened as far as talk says for that frame.
package stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ToonPage {
    private static final WeakHashMap<WebView, ToonPage> PAGES = new WeakHashMap<>();
    private static final Pattern CALL = Pattern.compile("(wbInit|wbFrame)\\((.*)\\)", Pattern.DOTALL);

    private JSONObject props;
    private int frame;

    /** Opens url in view when it is a page folder's index.html on this phone; false for any other address. */
    static boolean open(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme()) || !new File(uri.getPath()).isFile() || !url.endsWith("/index.html")) {
            PAGES.remove(view);
            return false;
        }
        PAGES.put(view, new ToonPage());
        return true;
    }

    static ToonPage of(WebView view) {
        return PAGES.get(view);
    }

    /** Runs a script in the page; its value as JSON. */
    String run(String script) throws Exception {
        final Matcher call = CALL.matcher(script.trim());
        if (!call.matches()) return "null";
        if (call.group(1).equals("wbInit")) {
            props = new JSONObject(call.group(2));
            return "true";
        }
        frame = Integer.parseInt(call.group(2).trim());
        return "null";
    }

    void draw(Canvas canvas) {
        if (props == null) return;
        final int w = canvas.getWidth(), h = canvas.getHeight();
        final JSONArray shots = props.optJSONArray("shots");
        final int count = shots == null ? 0 : shots.length();
        JSONObject shot = null;
        for (int i = 0; i < count; i++) {
            final JSONObject s = shots.optJSONObject(i);
            if (s != null && frame >= s.optInt("at", i * props.optInt("frames") / count)) shot = s;
        }
        canvas.drawColor(shot == null ? Color.WHITE : Color.parseColor(shot.optString("bg", "#ffffff")));
        final Bitmap picture = shot == null || !shot.has("img") ? null : BitmapFactory.decodeFile(Uri.parse(shot.optString("img")).getPath());
        if (picture != null) canvas.drawBitmap(picture, null, new RectF(0, 0, w / 2f, h / 2f), null);
        final JSONArray talk = props.optJSONArray("talk");
        final double open = talk == null ? 0 : talk.optDouble(frame, 0);
        final Paint mouth = new Paint(Paint.ANTI_ALIAS_FLAG);
        mouth.setColor(Color.BLACK);
        canvas.drawRect(w * 0.4f, h * 0.75f, w * 0.6f, h * 0.75f + 2, mouth);
        if (open > 0) canvas.drawOval(new RectF(w * 0.4f, h * 0.75f - (float) (h * 0.2 * open), w * 0.6f, h * 0.75f + (float) (h * 0.2 * open)), mouth);
    }
}
