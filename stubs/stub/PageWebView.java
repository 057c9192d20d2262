// Stand-in for the WebView engine under Robolectric (the host), which loads and runs no page: each load of another
// page than the clip page goes to GooglePages (which may send it on), the page's progress and finish reach the view's
// clients, and each script the app runs reaches the page; the clip page is ClipPage's.
package stub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WebView.class)
public class PageWebView extends ClipPage {
    @RealObject private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (ClipPage.HOST.equals(Uri.parse(url).getHost())) {
            super.loadUrl(url, headers);
            return;
        }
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
