// Stand-in for the Google sign-in page and the Gemini pages (the app page and the bulk picture tool) in a WebView,
// as the host's WebView engine hands them each load (open) and each script it runs (run). The tool speaks the
// protocol the app's injected script defines (ready, dress:, status:, zip:begin, zip:chunk:, zip:end:, fail:) once
// that script is in the page: it draws each prompt's words into a PNG, zips them as its "download all" does, and
// stops at an account's daily limit. Signing in sets the session cookies of the view's profile.
package stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.ProfileStore;
import unnamed.WebViewProvider;

public final class GooglePages {
    /** Pictures one account may have drawn a day; the tool stops there. */
    public static int picturesPerDay = 100;
    /** Pictures drawn so far per signed-in account (its session id) and day. */
    public static final Map<String, Integer> drawn = new HashMap<>();

    private static final WeakHashMap<WebView, GooglePages> PAGES = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WebView view;
    private final String url;
    private final Function<String, Object> interfaces;
    private final Map<String, Object> window = new HashMap<>();
    private final Map<String, String> refs = new HashMap<>();
    private String app;
    private boolean sent;

    private GooglePages(WebView view, String url, Function<String, Object> interfaces) {
        this.view = view;
        this.url = url;
        this.interfaces = interfaces;
    }

    /** Opens url in view (interfaces: the app's JavaScript interfaces by name); returns the address it lands on. */
    public static String open(WebView view, String url, Function<String, Object> interfaces) {
        final String host = String.valueOf(Uri.parse(url).getHost());
        if ((host.equals("share.gemini.google") || host.equals("gemini.google.com")) && session(view) == null) {
            url = "https://accounts.google.com/ServiceLogin?continue=" + Uri.encode(url);
        }
        PAGES.put(view, new GooglePages(view, url, interfaces));
        return url;
    }

    /** What the user does on the sign-in page: signs in as email, and the page goes on to its continue address. */
    public static void signIn(WebView view, String email) {
        final GooglePages page = PAGES.get(view);
        if (page == null || !page.url.startsWith("https://accounts.google.com/")) throw new IllegalStateException("no sign-in page");
        signIn(WebViewProvider.profileOf(view), email);
        final String next = Uri.parse(page.url).getQueryParameter("continue");
        view.loadUrl(next == null ? "https://myaccount.google.com/" : next);
    }

    /** Signs the profile in as email: the session cookies Google sets. */
    public static void signIn(String profile, String email) {
        final CookieManager cookies = ProfileStore.cookiesOf(profile);
        final String id = Base64.encodeToString(email.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        for (String name : new String[]{"SID", "__Secure-1PSID", "__Secure-3PSID"}) {
            cookies.setCookie("https://gemini.google.com", name + "=" + id + "; domain=.google.com; path=/");
        }
    }

    private static String session(WebView view) {
        final String raw = ProfileStore.cookiesOf(WebViewProvider.profileOf(view)).getCookie("https://gemini.google.com");
        final Matcher sidMatcher = Pattern.compile("(?:^|; *)SID=([^;]+)").matcher(raw == null ? "" : raw);
        return sidMatcher.find() ? sidMatcher.group(1) : null;
    }

    /** Runs a script in view's current page: the app's object bridge, its injected script, or a message to it. */
    public static void run(WebView view, String script) {
        final GooglePages page = PAGES.get(view);
        if (page != null) page.run(script);
    }

    private void run(String script) {
        final Matcher bridge = Pattern.compile("var b=window\\.(\\w+);window\\[(\"\\w+\")\\]").matcher(script);
        final Matcher injected = Pattern.compile("window\\.__sfm = true;\\s*var app = window\\.(\\w+);").matcher(script);
        final int message = script.indexOf("o.onmessage({data:");
        if (bridge.find()) {
            final Object bridgeObject = interfaces.apply(bridge.group(1));
            final String name = bridge.group(2).replace("\"", "");
            if (bridgeObject != null && !window.containsKey(name)) window.put(name, bridgeObject);
        } else if (injected.find()) {
            if (app != null || !window.containsKey(injected.group(1)) || !Uri.parse(url).getHost().equals("share.gemini.google")) return;
            app = injected.group(1);
            later(() -> post("ready"), 1000);
        } else if (message >= 0 && app != null && script.contains("window[\"" + app + "\"]")) {
            later(() -> receive((String) new JSONTokener(script.substring(message + 18)).nextValue()), 0);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void later(Step step, long delayMs) {
        MAIN.postDelayed(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, delayMs);
    }

    private void post(String message) {
        if (PAGES.get(view) != this) return;
        try {
            final Object appObject = window.get(app);
            final Method postMessage = appObject.getClass().getMethod("postMessage", String.class);
            postMessage.setAccessible(true);
            postMessage.invoke(appObject, message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The tool's order: {ref, part} pieces of the dress pictures, then {prompts, aspect, dress}.
    private void receive(String data) throws Exception {
        final JSONObject order = new JSONObject(data);
        if (order.has("ref")) {
            refs.merge(order.getString("ref"), order.getString("part"), String::concat);
            return;
        }
        final JSONObject dress = order.optJSONObject("dress");
        if (dress != null) {
            post("dress:character " + (refs.containsKey("character") ? "on, sheet " + dress.optString("character_name") + ", 1 picture(s) shown"
                    : dress.has("character") ? "on, words only" : "off"));
            post("dress:style " + (refs.containsKey("style") ? "on, with its picture" : dress.has("style") ? "on, words only" : "off"));
        }
        later(() -> generate(order.getJSONArray("prompts"), order.optString("aspect"), dress), 3800);
    }

    private void generate(JSONArray prompts, String aspect, JSONObject dress) throws Exception {
        if (sent || PAGES.get(view) != this) return;
        sent = true;
        final String who = session(view) + " " + System.currentTimeMillis() / 86400000L;
        final boolean tall = aspect.equals("portrait");
        final int w = aspect.equals("square") ? 480 : tall ? 360 : 640, h = aspect.equals("square") ? 480 : tall ? 640 : 360;
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        int made = 0;
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < prompts.length() && drawn.getOrDefault(who, 0) < picturesPerDay; i++, made++) {
                drawn.merge(who, 1, Integer::sum);
                out.putNextEntry(new ZipEntry("gemini_image_" + (i + 1) + ".png"));
                out.write(draw(prompts.getString(i) + (dress != null ? " " + dress.optString("character") : ""), w, h));
                out.closeEntry();
            }
        }
        final int total = prompts.length(), secs = 4 + 6 * made;
        final boolean stopped = made < total;
        post("status:" + made + " ok, 0 failed, " + (total - made) + " waiting of " + total + " after " + secs + " s"
                + (stopped ? ", tool not running, nothing new for 60 s" : ""));
        if (made == 0) {
            post("fail:The bulk tool made no picture: Google stopped drawing");
            return;
        }
        final byte[] bytes = zip.toByteArray();
        post("zip:begin");
        for (int pos = 0; pos < bytes.length; pos += 384 * 1024) {
            post("zip:chunk:" + Base64.encodeToString(Arrays.copyOfRange(bytes, pos, Math.min(bytes.length, pos + 384 * 1024)), Base64.NO_WRAP));
        }
        post("zip:end:" + new JSONObject().put("made", made).put("failed", 0).put("waiting", total - made)
                .put("seconds", secs).put("stopped", stopped).put("error", ""));
    }

    // One picture: the prompt's words on a plain ground whose colour comes from the words.
    private static byte[] draw(String words, int w, int h) {
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[]{Math.floorMod(words.hashCode(), 360), 0.35f, 0.9f}));
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(h / 12f);
        float y = h / 6f;
        String line = "";
        for (String word : words.trim().split(" +")) {
            if (!line.isEmpty() && paint.measureText(line + " " + word) > w * 0.9f) {
                canvas.drawText(line, w * 0.05f, y, paint);
                y += h / 10f;
                line = "";
            }
            line = line.isEmpty() ? word : line + " " + word;
        }
        canvas.drawText(line, w * 0.05f, y, paint);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        return png.toByteArray();
    }
}
