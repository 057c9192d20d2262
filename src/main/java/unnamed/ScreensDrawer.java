/*
 * Paints the shot picture into each screen of a "screens" slide: from the screen's delay it fades in
 * over 0.25 s, cover-scaled with a 10% zoom and a slow side-to-side pan that each screen's offset
 * shifts. focusFrom and focusTo are the scratch source and target rectangles.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreensDrawer implements Function2 {
    public final ArrayList<ScreenSlot> screens;
    public final Bitmap image;
    public final float screenHeight;
    public final float screenWidth;
    public final RectF focusFrom;
    public final RectF focusTo;
    public final SlideRenderer renderer;

    public ScreensDrawer(ArrayList<ScreenSlot> screens, Bitmap image, float screenHeight, float screenWidth, RectF focusFrom, RectF focusTo, SlideRenderer renderer) {
        this.screens = screens;
        this.image = image;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.focusFrom = focusFrom;
        this.focusTo = focusTo;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke(Object canvasObj, Object timeObj) {
        Canvas canvas = (Canvas) canvasObj;
        double time = (Double) timeObj;
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        // The largest window of the screen's shape inside the picture, shrunk by the 10% zoom.
        float fit = Math.min(imageWidth / screenWidth, imageHeight / screenHeight) / 1.1f;
        float cropWidth = screenWidth * fit;
        float cropHeight = screenHeight * fit;
        Paint paint = renderer.bitmapPaint;
        Matrix matrix = renderer.matrix;
        for (ScreenSlot screen : screens) {
            if (time < screen.delay) continue;
            double pan = 0.5 + 0.5 * Math.sin((time + screen.offset) * 0.45);
            float left = (float) ((imageWidth - cropWidth) * pan);
            float top = (imageHeight - cropHeight) / 2.0f;
            focusFrom.set(left, top, left + cropWidth, top + cropHeight);
            focusTo.set(screen.x, screen.y, screen.x + screenWidth, screen.y + screenHeight);
            matrix.setRectToRect(focusFrom, focusTo, Matrix.ScaleToFit.FILL);
            paint.setAlpha((int) (255 * Math.min(1.0, (time - screen.delay) / 0.25)));
            canvas.save();
            canvas.clipRect(focusTo);
            canvas.drawBitmap(image, matrix, paint);
            canvas.restore();
            paint.setAlpha(255);
        }
        return Unit.INSTANCE;
    }
}
