/*
 * Runnable that acts on the host's WebView for one frame index. Mode 0 runs the page function
 * wbFrame with that index. Any other mode posts a visual-state callback for the frame unless
 * host.released is set. Both paths fail through throwUninitialized when the WebView has not been
 * assigned.
 */
package unnamed;

import android.webkit.WebView;

public final class WebViewTask implements Runnable {
    public final int mode;
    public final ToonFrameEffect host;
    public final int frameIndex;

    public WebViewTask(ToonFrameEffect host, int frameIndex, int mode) {
        this.mode = mode;
        this.host = host;
        this.frameIndex = frameIndex;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WebView web = host.web;
                if (web == null) {
                    FilmHelpers.throwUninitialized("web");
                    throw null;
                }
                web.evaluateJavascript("wbFrame(" + frameIndex + ")", null);
                return;
            }
            default: {
                if (!host.released) {
                    WebView web = host.web;
                    if (web == null) {
                        FilmHelpers.throwUninitialized("web");
                        throw null;
                    }
                    // Pre-incrementing host.requestId gives every posted request a fresh id.
                    web.postVisualStateCallback(host.requestId += 1L, new FrameVisualStateCallback(host, frameIndex));
                }
                return;
            }
        }
    }
}
