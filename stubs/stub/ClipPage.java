// Stand-in for the clip page (labs.google/fx/tools/flow) in a WebView, which runs no page under Robolectric: a shadow
// of WebView that answers the page helper (__sfm) and the scripts ClipActivity runs as the page would, from the
// page's own state (news dialog, project, settings, uploads, prompt, videos, the clip view and its menu). Credits,
// uploads and the clips are the page's server's (ClipOps). Any other address is Robolectric's own WebView.
package stub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ClipPage extends ShadowWebView {
    static final String HOST = "labs.google";
    static final List<String> MODELS = Arrays.asList("Fast", "Quality");
    static final List<String> SHAPES = Arrays.asList("16:9", "9:16");
    private static final Pattern CALL = Pattern.compile("__sfm\\.(\\w+)\\((.*)\\)", Pattern.DOTALL);

    @RealObject private WebView view;
    private boolean open, news, project, settings, edit, menu, silent, generating;
    private int credits = -1, cost;
    private String model = MODELS.get(0), shape = SHAPES.get(0), prompt = "", selected, ingredient, opened;
    // picture name -> media id on the server, "" while it uploads
    private final Map<String, String> uploads = new LinkedHashMap<>();
    private final List<String> videos = new ArrayList<>();

    /** One thing on the page: the selectors it answers, its words, and what a tap on it does. */
    private static final class El {
        final List<String> sel;
        final String text;
        final boolean off, on;
        final Runnable tap;
        String src;

        El(String text, boolean off, boolean on, Runnable tap, String... sel) {
            this.sel = Arrays.asList(sel);
            this.text = text;
            this.off = off;
            this.on = on;
            this.tap = tap;
        }
    }

    /**
     * Nothing is fetched or drawn: a labs.google address only raises the news dialog, asks ClipOps
     * for the credits on a background thread, then reports progress 100 once on the main thread,
     * whereas a real WebView downloads and renders the page.
     */
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        open = HOST.equals(Uri.parse(url).getHost());
        if (!open) return;
        news = true;
        new Thread(() -> {
            final JSONObject answer = call("credits", null, null);
            main(() -> {
                credits = answer.optInt("credits", -1);
                cost = answer.optInt("cost");
                if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(view, 100);
            });
        }).start();
    }

    /**
     * No script is run: only the text after the last "})());\n" is matched against the helper
     * calls and a few known expressions, and any other script, or one that throws here, gives the
     * string "null", whereas a real WebView runs the whole script in the page and returns its
     * result as JSON.
     */
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (!open) return;
        final int helper = script.lastIndexOf("})());\n");
        String answer;
        try {
            answer = answer(helper < 0 ? script : script.substring(helper + 7));
        } catch (Exception e) {
            answer = "null";
        }
        final String value = answer;
        if (callback != null) main(() -> callback.onReceiveValue(value));
    }

    private String answer(String js) throws Exception {
        if (js.equals("history.back()")) {
            edit = menu = false;
            return "null";
        }
        if (js.startsWith("Array.prototype.map.call(document.querySelectorAll('video')")) return new JSONArray(videos).toString();
        final Matcher call = CALL.matcher(js);
        if (!call.matches()) return "null";
        final JSONArray args = new JSONArray("[" + call.group(2) + "]");
        final List<El> all = elements();
        switch (call.group(1)) {
            case "state":
                return new JSONObject().put("project", project).put("box", project && !edit).put("edit", edit).toString();
            case "credits":
                return String.valueOf(credits);
            case "news":
                return news ? info(all, all.get(0)).toString() : "null";
            case "find":
                for (El e : all) if (matches(e, args.getString(0), args.getString(1))) return info(all, e).toString();
                return "null";
            case "count": {
                int n = 0;
                for (El e : all) if (matches(e, args.getString(0), args.getString(1))) n++;
                return String.valueOf(n);
            }
            case "tap": {
                final int i = (int) Math.round((args.getDouble(1) - 30) / 60);
                if (i < 0 || i >= all.size()) return "false";
                final El e = all.get(i);
                if (!e.off && (!news || i == 0)) e.tap.run();
                return "true";
            }
            case "video":
                for (El e : all) {
                    boolean known = e.src == null;
                    for (int k = 0; !known && k < args.getJSONArray(0).length(); k++) known = e.src.equals(args.getJSONArray(0).getString(k));
                    if (!known) return info(all, e).put("src", e.src).toString();
                }
                return "null";
            case "scroll":
                return String.valueOf(args.getInt(0));
            case "attach":
                if (!project || edit) return "0";
                attach(args.getString(1), Base64.decode(args.getString(0), Base64.DEFAULT), args.getString(2));
                return "1";
            case "write":
                if (!project || edit) return "false";
                prompt = args.getString(0);
                return "true";
            default:
                return "null";
        }
    }

    // What the page shows now, top to bottom; a news dialog comes first and covers the rest.
    private List<El> elements() {
        final List<El> all = new ArrayList<>();
        if (news) all.add(new El("Close", false, false, () -> news = false, "button"));
        if (edit) {
            all.add(video(opened, () -> { }));
            all.add(new El("More options", false, menu, () -> menu = !menu, "button", "button[aria-label=\"More options\"]"));
            if (menu) all.add(new El("Download media", false, false, this::download, "[role=menuitem]"));
            return all;
        }
        if (!project) {
            all.add(new El("New project", false, false, () -> project = true, "button"));
            return all;
        }
        all.add(new El("Settings", false, settings, () -> settings = !settings, "button", "button[aria-label=\"Settings\"]"));
        if (settings) {
            for (String m : MODELS) all.add(new El(m, false, m.equals(model), () -> model = m, "[role=radio]"));
            for (String s : SHAPES) all.add(new El(s, false, s.equals(shape), () -> shape = s, "[role=radio]"));
            all.add(new El("Silent videos", false, silent, () -> silent = !silent, "button", "button[role=switch]",
                "button[role=switch][name=\"return-silent-videos\"]"));
        }
        for (Map.Entry<String, String> u : uploads.entrySet()) {
            final String name = u.getKey();
            final boolean on = name.equals(selected);
            all.add(new El(name + (u.getValue().isEmpty() ? " Uploading" : ""), false, on, () -> selected = name, "button",
                "button[role=option]", on ? "button[role=option][aria-selected=true]" : "button[role=option]"));
        }
        final boolean ready = selected != null && !uploads.get(selected).isEmpty();
        all.add(new El("Add to prompt", !ready, false, () -> ingredient = selected, "button"));
        if (ingredient != null) all.add(new El(ingredient, false, false, () -> ingredient = null, "img[alt=\"Ingredient image\"]"));
        all.add(new El("Generate", prompt.isEmpty() || ingredient == null || generating || credits < cost, false,
            this::generate, "button", "button[aria-label=\"Generate\"]"));
        for (String src : videos) all.add(video(src, () -> { opened = src; edit = true; }));
        return all;
    }

    private static El video(String src, Runnable tap) {
        final El element = new El("", false, false, tap, "video");
        element.src = src;
        return element;
    }

    private static boolean matches(El element, String selector, String text) {
        if (!element.text.toLowerCase().contains(text.toLowerCase())) return false;
        for (String part : selector.split(",\\s*")) if (element.sel.contains(part)) return true;
        return false;
    }

    private JSONObject info(List<El> all, El element) throws Exception {
        final int index = all.indexOf(element);
        return new JSONObject().put("text", element.text).put("x", 160).put("y", 30 + 60 * index).put("clear", !news || index == 0)
            .put("off", element.off).put("on", element.on);
    }

    private void attach(String name, byte[] picture, String type) {
        uploads.put(name, "");
        selected = name;
        new Thread(() -> {
            final String media = call("upload", type, picture).optString("media");
            main(() -> {
                if (media.isEmpty()) uploads.remove(name);
                else uploads.put(name, media);
            });
        }).start();
    }

    private void generate() {
        generating = true;
        final byte[] body;
        try {
            body = new JSONObject().put("media", uploads.get(ingredient)).put("prompt", prompt).put("model", model)
                .put("shape", shape).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        prompt = "";
        ingredient = null;
        new Thread(() -> {
            final JSONObject made = call("generate", "application/json", body);
            main(() -> {
                generating = false;
                credits = made.optInt("credits", credits);
                if (made.has("video")) videos.add(0, made.optString("video"));
            });
        }).start();
    }

    private void download() {
        menu = false;
        final DownloadListener listener = getDownloadListener();
        if (listener != null) listener.onDownloadStart(opened, "", "attachment", "video/mp4", -1);
    }

    // A request of the page to its server; the server's answer, or {} when it gave none.
    private static JSONObject call(String path, String type, byte[] body) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL("https://" + HOST + "/fx/api/" + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                connection.getOutputStream().write(body);
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void main(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
