/*
 * Chrome client of the bulk screen's WebView: as the page loads, it runs the WebView's document-start
 * scripts in the new document.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewCompat.onPageProgress(view);
    }
}
