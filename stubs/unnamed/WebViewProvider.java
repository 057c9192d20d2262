// Stand-in for androidx.webkit's WebViewProviderAdapter lookup and the WebView APK's glue: a WebView's profile is
// kept beside the view (profileOf), for the cookie store its pages use.
package unnamed;

import android.webkit.WebView;

import java.util.WeakHashMap;

public final class WebViewProvider {
    public static final WebViewProvider INSTANCE = new WebViewProvider(null);
    private static final WeakHashMap<WebView, String> PROFILES = new WeakHashMap<>();

    private final WebView webView;

    private WebViewProvider(WebView webView) {
        this.webView = webView;
    }

    public WebViewProvider createWebView(WebView webView) {
        return new WebViewProvider(webView);
    }

    public void setProfile(String profileName) {
        ProfileStore.getInstance().forProfile(profileName);
        synchronized (PROFILES) {
            PROFILES.put(webView, profileName);
        }
    }

    public static String profileOf(WebView view) {
        synchronized (PROFILES) {
            String name = PROFILES.get(view);
            return name == null ? "Default" : name;
        }
    }
}
