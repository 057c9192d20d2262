/*
 * The toon film's drawing page: the page folder's index.html in a WebView of the film's size, shown
 * through a presentation dialog on a virtual display that draws into an ImageReader, all on the
 * page's own thread. prepare() sets it up and waits until the page has loaded and taken its props
 * (wbInit); ToonFrameEffect then asks it for each frame. release() tears it down on that thread through
 * MultiTaskRunnable's presentation teardown and ends the thread.
 */
package unnamed;

import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToonPage {
    public final Context context;
    public final File page;
    public final String props;
    public final int width;
    public final int height;
    /** Told (frame, bitmap) of every frame drawn; ExportTask 0 keeps the frames the job lists. */
    public Function2 overlayHandler;
    public volatile boolean released;
    public Handler handler;
    public HandlerThread thread;
    public Dialog dialog;
    public VirtualDisplay virtualDisplay;
    public WebView web;
    public ImageReader imageReader;

    public ToonPage(Context context, File page, String props, int width, int height) {
        this.context = context;
        this.page = page;
        this.props = props;
        this.width = width;
        this.height = height;
    }

    /** The film's length in frames, from the props. */
    public int frames;

    public final void prepare() throws InterruptedException, JSONException {
        frames = new JSONObject(props).optInt("frames");
        thread = new HandlerThread("toon");
        thread.start();
        handler = new Handler(thread.getLooper());
        CountDownLatch loaded = new CountDownLatch(1);
        handler.post(() -> {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            DisplayManager displays = context.getSystemService(DisplayManager.class);
            virtualDisplay = displays.createVirtualDisplay("toon", width, height, 160, imageReader.getSurface(), 0);
            dialog = new Presentation(context, virtualDisplay.getDisplay());
            web = new WebView(dialog.getContext());
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setAllowFileAccess(true);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.evaluateJavascript("wbInit(" + props + ")", value -> loaded.countDown());
                }
            });
            dialog.setContentView(web, new ViewGroup.LayoutParams(width, height));
            dialog.show();
            web.loadUrl(Uri.fromFile(new File(page, "index.html")).toString());
        });
        // A page that never reports back is drawn as it stands.
        loaded.await(30L, TimeUnit.SECONDS);
    }

    /** Runs on the page's thread. */
    public final void release() {
        new MultiTaskRunnable(27, this).run();
        new MultiTaskRunnable(25, thread).run();
    }
}
