/*
 * The toon film's video effect: draws the overlay page at each frame. It asks the page for the
 * frame through WebViewTask on the page's thread (wbFrame(i), then a visual-state request), waits
 * until FrameVisualStateCallback says that frame is on screen, and draws the page's WebView into
 * the frame's canvas; the frame also goes to the page's overlayHandler, and DrawHooks.listener is
 * told. web is the page's WebView, released is set once the effect is released, and requestId is
 * the id of the last visual-state request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Size;
import android.webkit.WebView;

import androidx.media3.common.Effect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ToonFrameEffect implements Effect, CanvasLayer {
    public final ToonPage overlay;
    public final int frameRate;
    public WebView web;
    public volatile boolean released;
    public long requestId;
    public int shownFrame = -1;

    public ToonFrameEffect(ToonPage overlay, int frameRate) {
        this.overlay = overlay;
        this.frameRate = frameRate;
    }

    @Override
    public final void draw(Canvas canvas, int frame) {
        if (released) return;
        web = overlay.web;
        Handler handler = overlay.handler;
        handler.post(new WebViewTask(this, frame, 0));
        handler.post(new WebViewTask(this, frame, 1));
        // A page that never reports the frame is drawn as it stands after five seconds.
        long until = System.currentTimeMillis() + 5000L;
        synchronized (this) {
            while (shownFrame != frame && !released && System.currentTimeMillis() < until) {
                try {
                    wait(50L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        CountDownLatch drawn = new CountDownLatch(1);
        handler.post(() -> {
            Bitmap shot = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888);
            web.draw(new Canvas(shot));
            canvas.drawBitmap(shot, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            // The frames the job asks for are kept as pictures (ExportTask 0).
            if (overlay.overlayHandler != null) {
                overlay.overlayHandler.invoke(frame, shot);
            }
            drawn.countDown();
        });
        try {
            drawn.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        DrawListener listener = DrawHooks.listener;
        if (listener != null) {
            listener.onFrame(frame + 1, overlay.frames);
        }
    }

    @Override
    public final Size configure(int inputWidth, int inputHeight) {
        return new Size(overlay.width, overlay.height);
    }

    @Override
    public final void release() {
        released = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
