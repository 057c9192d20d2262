package stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

// The host's WebView engine for the Google pages: each load goes to GooglePages (which may send it on), the page's
// progress and finish reach the view's clients, and each script the app runs reaches the page.
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    @RealObject private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        final String landed = GooglePages.open(view, url, this::getJavascriptInterface);
        super.loadUrl(landed, headers);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(view, 100);
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(view, landed);
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        GooglePages.run(view, script);
    }
}
