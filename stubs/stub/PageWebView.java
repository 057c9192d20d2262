// Stand-in for the WebView engine under Robolectric (the host), which loads and runs no page: each load of another
// page than the clip page goes to GooglePages (which may send it on), the page's progress and finish reach the view's
// clients, and each script the app runs reaches the page; the clip page is ClipPage's. A page folder's index.html is
// the toon page (ToonPage), which answers on the view's own thread, confirms each visual state asked for and draws
// its frame when the view is drawn.
package stub;

import android.graphics.Canvas;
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
        if (ToonPage.open(view, url)) {
            super.loadUrl(url, headers);
            new Handler(Looper.myLooper()).post(() -> {
                if (getWebViewClient() != null) getWebViewClient().onPageFinished(view, url);
            });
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
        final ToonPage toon = ToonPage.of(view);
        if (toon == null) {
            super.evaluateJavascript(script, callback);
            GooglePages.run(view, script);
            return;
        }
        String value;
        try {
            value = toon.run(script);
        } catch (Exception e) {
            value = "null";
        }
        final String answer = value;
        if (callback != null) new Handler(Looper.myLooper()).post(() -> callback.onReceiveValue(answer));
    }

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        // What the page was told before this request is on screen once the view's thread gets to it.
        new Handler(Looper.myLooper()).post(() -> callback.onComplete(requestId));
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        final ToonPage toon = ToonPage.of(view);
        if (toon != null) toon.draw(canvas);
    }
}
