/*
 * Draws a monitor around a screen area: a dark bezel 12 units wide around screenWidth by
 * screenHeight, then a neck and a foot in the 110 units below it. The screen itself stays dark; the
 * slide's ScreensDrawer paints the picture into it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ScreenFrameDrawer implements Function3 {
    public final SlideRenderer renderer;
    public final float screenWidth;
    public final float screenHeight;

    public ScreenFrameDrawer(SlideRenderer renderer, float screenWidth, float screenHeight) {
        this.renderer = renderer;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Canvas canvas = (Canvas) first;
        float width = (Float) second;
        float height = (Float) third;
        RectF rectF = renderer.tempRect;
        float frameBottom = screenHeight + 24.0f;
        float centerX = width / 2.0f;
        rectF.set(centerX - 34.0f, frameBottom - 4.0f, centerX + 34.0f, height - 22.0f);
        canvas.drawRect(rectF, renderer.fillPaint(0xFF9A9AA6));
        rectF.set(centerX - Math.min(150.0f, width * 0.3f), height - 26.0f, centerX + Math.min(150.0f, width * 0.3f), height);
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, renderer.fillPaint(0xFF9A9AA6));
        rectF.set(0.0f, 0.0f, width, frameBottom);
        canvas.drawRoundRect(rectF, 18.0f, 18.0f, renderer.fillPaint(SlideRenderer.BLACK_TEXT));
        rectF.set(12.0f, 12.0f, 12.0f + screenWidth, 12.0f + screenHeight);
        canvas.drawRect(rectF, renderer.fillPaint(0xFF24262D));
        return Unit.INSTANCE;
    }
}
