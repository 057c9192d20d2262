// Stand-in for androidx.webkit WebViewCompat.addWebMessageListener / addDocumentStartScript, built on the framework
// WebView: a JavaScript interface carries page -> app posts, evaluateJavascript carries replies, and the
// document-start scripts run (idempotently) whenever the page reports progress through onPageProgress, which the
// app's WebChromeClient calls.
package unnamed;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WebViewCompat {
    private static final WeakHashMap<WebView, ArrayList<String>> SCRIPTS = new WeakHashMap<>();

    private WebViewCompat() {
    }

    public interface WebMessageListener {
        void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame, JsReplyProxy replyProxy);
    }

    /** Sends messages back to the page's window[jsObjectName].onmessage({data}). */
    public static final class JsReplyProxy {
        private final WebView view;
        private final String jsObjectName;

        JsReplyProxy(WebView view, String jsObjectName) {
            this.view = view;
            this.jsObjectName = jsObjectName;
        }

        public void postMessage(String message) {
            String js = "(function(){var o=window[" + JSONObject.quote(jsObjectName) + "];if(o&&o.onmessage)o.onmessage({data:"
                    + JSONObject.quote(message) + "});})();";
            view.post(() -> view.evaluateJavascript(js, null));
        }
    }

    public static void addWebMessageListener(WebView view, String jsObjectName, Set<String> allowedOriginRules, WebMessageListener listener) {
        JsReplyProxy reply = new JsReplyProxy(view, jsObjectName);
        String bridge = "__" + jsObjectName + "Bridge";
        view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                view.post(() -> {
                    String url = view.getUrl();
                    Uri origin = url == null ? Uri.EMPTY : Uri.parse(url);
                    if (allows(allowedOriginRules, origin)) listener.onPostMessage(view, message, origin, true, reply);
                });
            }
        }, bridge);
        // The page-side object is made first, before any document-start script looks for it.
        scriptsOf(view).add(0, "(function(){if(!window[" + JSONObject.quote(jsObjectName) + "]&&window." + bridge + "){var b=window."
                + bridge + ";window[" + JSONObject.quote(jsObjectName) + "]={onmessage:null,postMessage:function(m){b.postMessage(String(m));}};}})();");
    }

    public static void addDocumentStartScript(WebView view, String script, Set<String> allowedOriginRules) {
        scriptsOf(view).add(script);
    }

    /** Runs the view's document-start scripts in its current document; the scripts guard against a second run. */
    public static void onPageProgress(WebView view) {
        ArrayList<String> scripts = SCRIPTS.get(view);
        if (scripts == null) return;
        for (String script : scripts) view.evaluateJavascript(script, null);
    }

    private static ArrayList<String> scriptsOf(WebView view) {
        ArrayList<String> scripts = SCRIPTS.get(view);
        if (scripts == null) {
            scripts = new ArrayList<>();
            SCRIPTS.put(view, scripts);
        }
        return scripts;
    }

    private static boolean allows(Set<String> rules, Uri origin) {
        if (rules.contains("*")) return true;
        String originText = origin.getScheme() + "://" + origin.getHost();
        return rules.contains(originText);
    }
}
