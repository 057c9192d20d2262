/*
 * Draws a label's bubble onto a canvas sized by the caller. Kind 0 is a pill: dark when inverted,
 * green otherwise. Kind 1 is the verdict badge: green with a white check mark in its left padding, or
 * red without one. The label is centred.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class BubbleDrawer implements Function3 {
    public final SlideRenderer renderer;
    public final boolean flag;
    public final BitmapInfo label;
    public final int kind;

    public BubbleDrawer(SlideRenderer renderer, boolean flag, BitmapInfo label, int kind) {
        this.renderer = renderer;
        this.flag = flag;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Canvas canvas = (Canvas) first;
        float width = (Float) second;
        float height = (Float) third;
        RectF rectF = renderer.tempRect;
        rectF.set(0.0f, 0.0f, width, height);
        if (kind == 0) {
            int color = flag ? SlideRenderer.BLACK_TEXT : SlideRenderer.GREEN;
            canvas.drawRoundRect(rectF, height / 2.0f, height / 2.0f, renderer.fillPaint(color));
        } else {
            canvas.drawRoundRect(rectF, 18.0f, 18.0f, renderer.fillPaint(flag ? SlideRenderer.GREEN_DARK : SlideRenderer.RED_DARK));
            if (flag) {
                // The check mark fits the 60-unit left padding, centred on the badge's height.
                Paint paint = renderer.strokePaint(-1, 7.0f);
                float midY = height / 2.0f;
                canvas.drawLine(16.0f, midY, 27.0f, midY + 11.0f, paint);
                canvas.drawLine(27.0f, midY + 11.0f, 46.0f, midY - 12.0f, renderer.strokePaint(-1, 7.0f));
            }
        }
        SlideRenderer.drawImage(canvas, label, (width - label.width) / 2.0f, (height - label.height) / 2.0f);
        return Unit.INSTANCE;
    }
}
