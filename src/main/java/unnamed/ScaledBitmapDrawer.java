/*
 * Draws one frame of a slow zoom into a bitmap. The bitmap is scaled to targetWidth by
 * targetHeight, a centred window the size of the canvas divided by the zoom is cut from it, and
 * that window is stretched over the whole canvas, reusing the renderer's matrix and paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScaledBitmapDrawer implements Function2 {
    public final double zoomBase;
    public final SlideRenderer renderer;
    public final float targetWidth;
    public final Bitmap bitmap;
    public final float targetHeight;

    public ScaledBitmapDrawer(double zoomBase, SlideRenderer renderer, float targetWidth, Bitmap bitmap, float targetHeight) {
        this.zoomBase = zoomBase;
        this.renderer = renderer;
        this.targetWidth = targetWidth;
        this.bitmap = bitmap;
        this.targetHeight = targetHeight;
    }

    @Override
    public final Object invoke(Object canvasObj, Object secObj) {
        Canvas canvas = (Canvas) canvasObj;
        double currentSec = (Double) secObj;
        double progress = currentSec / this.zoomBase;
        // The zoom is 1 at second 0 and 1.05 when currentSec reaches zoomBase. Twice zoomBase
        // gives 1.10.
        float zoomFactor = (float) (1.0d + (progress * 0.05d));
        // Window sizes are truncated to whole pixels. A 1080-wide canvas at zoom 1.05 gives 1028.
        float cropW = (int) (renderer.canvasWidth / zoomFactor);
        float cropH = (int) (renderer.canvasHeight / zoomFactor);
        Matrix matrix = renderer.matrix;
        Bitmap slide = this.bitmap;
        float scaleX = this.targetWidth / slide.getWidth();
        float scaleY = this.targetHeight / slide.getHeight();
        matrix.setScale(scaleX, scaleY);
        // Centres the window. A 1080 target with a 1028 window shifts the bitmap left by 26, then
        // the scale 1080/1028, about 1.05, fills the canvas.
        float offsetX = -(float) (int) ((this.targetWidth - cropW) / 2.0f);
        float offsetY = -(float) (int) ((this.targetHeight - cropH) / 2.0f);
        matrix.postTranslate(offsetX, offsetY);
        float viewScaleX = renderer.canvasWidth / cropW;
        float viewScaleY = renderer.canvasHeight / cropH;
        matrix.postScale(viewScaleX, viewScaleY);
        canvas.drawBitmap(slide, matrix, renderer.bitmapPaint);
        return Unit.INSTANCE;
    }
}
