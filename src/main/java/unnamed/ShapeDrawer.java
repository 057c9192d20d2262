/*
 * Draws one badge shape onto a canvas, chosen by kind, using the renderer's shared rectangle and
 * paint factories. Kinds 0 and 2 draw a dark translucent rounded panel with the image at a fixed
 * inset. Kind 1 draws a white rounded card with a green border and the image centred. Kind 3, made
 * by the string constructor, draws a symbol in a square: two white bars for "=", a red cross for
 * "x", and for anything else a white disc with "VS".
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ShapeDrawer implements Function3 {
    public final int kind;
    public final Object subject;
    public final SlideRenderer renderer;

    public ShapeDrawer(String subject, SlideRenderer renderer) {
        kind = 3;
        this.subject = subject;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (kind) {
            case 0: {
                BitmapInfo bitmapInfo = (BitmapInfo) subject;
                Canvas canvas = (Canvas) first;
                float width = (Float) second;
                float height = (Float) third;
                RectF rectF = renderer.tempRect;
                rectF.set(0.0f, 0.0f, width, height);
                // The panel has corner radius 8 and alpha 225, and the image is placed 13 across
                // and 9 down.
                canvas.drawRoundRect(rectF, 8.0f, 8.0f, renderer.fillPaint(Color.argb(225, 12, 12, 16)));
                SlideRenderer.drawImage(canvas, bitmapInfo, 13.0f, 9.0f);
                break;
            }
            case 1: {
                BitmapInfo bitmapInfo = (BitmapInfo) subject;
                Canvas canvas = (Canvas) first;
                float width = (Float) second;
                float height = (Float) third;
                RectF rectF = renderer.tempRect;
                rectF.set(0.0f, 0.0f, width, height);
                canvas.drawRoundRect(rectF, 16.0f, 16.0f, renderer.fillPaint(-1));
                // The border rectangle is inset by 3, half of the 6-wide stroke, so the stroke's
                // outer edge meets the card edge. Its radius of 13 is 16 minus the inset, which
                // keeps the two corners concentric.
                rectF.set(3.0f, 3.0f, width - 3.0f, height - 3.0f);
                canvas.drawRoundRect(rectF, 13.0f, 13.0f, renderer.strokePaint(SlideRenderer.GREEN_LIGHT, 6.0f));
                // The image is centred on both axes. Example: a card 100 wide with an image 60
                // wide puts the image at x = 20.
                SlideRenderer.drawImage(canvas, bitmapInfo, (width - bitmapInfo.width) / 2.0f, (height - bitmapInfo.height) / 2.0f);
                break;
            }
            case 2: {
                BitmapInfo bitmapInfo = (BitmapInfo) subject;
                Canvas canvas = (Canvas) first;
                float width = (Float) second;
                float height = (Float) third;
                RectF rectF = renderer.tempRect;
                rectF.set(0.0f, 0.0f, width, height);
                // This panel is like kind 0 but with radius 10, alpha 235 and the image at 16, 11.
                canvas.drawRoundRect(rectF, 10.0f, 10.0f, renderer.fillPaint(Color.argb(235, 10, 10, 12)));
                SlideRenderer.drawImage(canvas, bitmapInfo, 16.0f, 11.0f);
                break;
            }
            default: {
                String symbol = (String) subject;
                RectF rectF = renderer.tempRect;
                Canvas canvas = (Canvas) first;
                float size = (Float) second;
                if (!symbol.equals("=")) {
                    if (symbol.equals("x")) {
                        int color = SlideRenderer.RED_DARK;
                        Paint paint = renderer.strokePaint(color, 26.0f);
                        // The cross runs from 18 to size - 18 on each axis. Example: size 100
                        // gives lines from 18,18 to 82,82 and from 82,18 to 18,82, each 26 wide.
                        float end = size - 18.0f;
                        canvas.drawLine(18.0f, 18.0f, end, end, paint);
                        canvas.drawLine(end, 18.0f, 18.0f, end, renderer.strokePaint(color, 26.0f));
                    } else {
                        // The disc fills 4 to size - 3, and the "VS" label is rendered at size 54
                        // and centred on it.
                        float end = size - 3.0f;
                        rectF.set(4.0f, 4.0f, end, end);
                        canvas.drawOval(rectF, renderer.fillPaint(-1));
                        Typeface typeface = renderer.extraBoldTypeface;
                        BitmapInfo label = renderer.renderText("VS", typeface, 54, SlideRenderer.PRIMARY_BLUE, 0);
                        SlideRenderer.drawImage(canvas, label, (size - label.width) / 2.0f, (size - label.height) / 2.0f);
                    }
                } else {
                    float end = size - 11.0f;
                    // The two bars span x from 12 to size - 11 and cover 30–44% and 56–70% of
                    // size, each 1 taller. Example: size 100 gives bars at y 30–45 and 56–71.
                    rectF.set(12.0f, 0.3f * size, end, (0.44f * size) + 1.0f);
                    canvas.drawRoundRect(rectF, 6.0f, 6.0f, renderer.fillPaint(-1));
                    rectF.set(12.0f, 0.56f * size, end, (size * 0.7f) + 1.0f);
                    canvas.drawRoundRect(rectF, 6.0f, 6.0f, renderer.fillPaint(-1));
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * kind must be 0, 1 or 2 here. Any other value reaches the default branch, which casts subject
     * to String.
     */
    public ShapeDrawer(SlideRenderer renderer, BitmapInfo bitmapInfo, int kind) {
        this.kind = kind;
        this.renderer = renderer;
        this.subject = bitmapInfo;
    }
}
