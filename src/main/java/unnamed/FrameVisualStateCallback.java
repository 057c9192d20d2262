/*
 * Told by the WebView when the page state of one frame request is on screen; it records the frame
 * in its host and wakes the waiting draw.
 */
package unnamed;

import android.webkit.WebView;

public final class FrameVisualStateCallback extends WebView.VisualStateCallback {
    public final ToonFrameEffect host;
    public final int frameIndex;

    public FrameVisualStateCallback(ToonFrameEffect host, int frameIndex) {
        this.host = host;
        this.frameIndex = frameIndex;
    }

    @Override
    public final void onComplete(long requestId) {
        synchronized (host) {
            host.shownFrame = frameIndex;
            host.notifyAll();
        }
    }
}
