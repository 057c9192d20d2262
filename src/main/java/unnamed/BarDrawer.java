/*
 * Draws animated horizontal bars onto a canvas for a given time. Each bar stays hidden until its
 * delay, then grows from baseX toward its value with an ease-out, never shorter than 27.6. Its
 * icon goes inside the bar's right end when there is room; otherwise the entry's value image is
 * drawn just past the end. The shared rect and paints come from the SlideRenderer.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BarDrawer implements Function2 {
    public final ArrayList bars;
    public final SlideRenderer renderer;
    public final float baseX;

    public BarDrawer(ArrayList bars, SlideRenderer renderer, float baseX) {
        this.bars = bars;
        this.renderer = renderer;
        this.baseX = baseX;
    }

    @Override
    public final Object invoke(Object canvasObj, Object timeObj) {
        RectF barRect = renderer.tempRect;
        Canvas canvas = (Canvas) canvasObj;
        double time = (Double) timeObj;

        Iterator iterator = bars.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            BarEntry entry = (BarEntry) element;

            float topY = entry.topY;
            double delay = entry.delay;
            
            // A bar whose delay has not passed is not drawn at all.
            if (time < delay) continue;
            
            double targetLength = entry.value;
            
            // Cubic ease-out over 0.6 time units after the bar's delay.
            double remaining = Math.min(1.0, (time - delay) / 0.6);
            remaining = Math.max(0.0, remaining);
            remaining = 1.0 - remaining;
            double eased = 1.0 - (remaining * remaining * remaining);
            
            float barLength = Math.max(27.6f, (float) (eased * targetLength));
            
            float startX = this.baseX;
            float endX = startX + barLength;
            
            barRect.set(startX, topY, endX + 1.0f, topY + 92.0f + 1.0f);
            canvas.drawRoundRect(barRect, 14.0f, 14.0f, renderer.fillPaint(entry.color));
            
            BitmapInfo icon = entry.icon;
            float iconWidth = icon.width;
            float iconHeight = icon.height;
            
            // The icon goes inside only if the bar is longer than the icon's width plus 36. With
            // the 18 inset from the end, that leaves more than 18 on the left side too.
            if (barLength > iconWidth + 36.0f) {
                float iconDrawX = endX - iconWidth - 18.0f;
                float iconDrawY = topY + (92.0f - iconHeight) / 2.0f;
                SlideRenderer.drawImage(canvas, icon, iconDrawX, iconDrawY);
            } else {
                BitmapInfo valInfo = entry.valueIcon;
                float valTextDrawX = endX + 14.0f;
                float valTextDrawY = topY + (92.0f - valInfo.height) / 2.0f;
                SlideRenderer.drawImage(canvas, valInfo, valTextDrawX, valTextDrawY);
            }
        }
        return Unit.INSTANCE;
    }
}
