/*
 * Download listener of the bulk screen's WebView. The pictures' zip reaches the app through the page's
 * message channel, so a download the page starts is only logged.
 */
package unnamed;

import android.util.Log;
import android.webkit.DownloadListener;

public final class DownloadHandler implements DownloadListener {
    public final int kind;

    public DownloadHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.i("SFM", "bulk download ignored: " + mimetype + " " + contentLength);
    }
}
