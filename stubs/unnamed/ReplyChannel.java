// Stand-in for androidx.webkit's JavaScriptReplyProxy implementation: the reply side of a web message
// listener, holding the framework-based proxy (WebViewCompat.JsReplyProxy) that posts back to the page.
package unnamed;

public final class ReplyChannel {
    public final WebViewCompat.JsReplyProxy replyProxy;

    public ReplyChannel(WebViewCompat.JsReplyProxy replyProxy) {
        this.replyProxy = replyProxy;
    }
}
