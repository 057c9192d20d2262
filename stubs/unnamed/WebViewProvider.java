// Stand-in for androidx.webkit's WebViewProviderAdapter lookup: setting a WebView's profile needs the WebView
// APK's glue, which is not here (Guard: MULTI_PROFILE unsupported), so it throws as androidx.webkit does then.
package unnamed;

import android.webkit.WebView;

public final class WebViewProvider {
    public static final WebViewProvider INSTANCE = new WebViewProvider();

    private WebViewProvider() {
    }

    public WebViewProvider createWebView(WebView webView) {
        return this;
    }

    public void setProfile(String profileName) {
        throw Guard.unsupported();
    }
}
