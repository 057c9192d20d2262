/*
 * Receives the bulk page's posts (kind 9) and hands each one, with its reply channel, to a BulkMessageTask
 * on the UI thread.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import online.belderio.stickfilm.BulkActivity;

public final class MessageListener implements WebViewCompat.WebMessageListener {
    public final int kind;
    public final BulkActivity activity;

    public MessageListener(int kind, BulkActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame, WebViewCompat.JsReplyProxy replyProxy) {
        if (message == null) return;
        this.activity.runOnUiThread(new BulkMessageTask(view, this.activity, message, new ReplyChannel(replyProxy), 2));
    }
}
