/*
 * Draws a small icon on a Canvas whose height follows progress: a wavy stroked line that runs down
 * from the top, and a filled triangle below its end, both in PaintCache.accentColor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WaveIconDrawer implements Function1 {
    public final float progress;
    public final PaintCache paints;

    public WaveIconDrawer(float progress, PaintCache paintCache) {
        this.progress = progress;
        this.paints = paintCache;
    }

    @Override
    public final Object invoke(Object input) {
        Canvas canvas = (Canvas) input;
        Path squiggle = new Path();
        // The 31 points trace 1.5 periods of a sine with x between 33 and 77, while y runs
        // linearly from 6 to progress - 34. With progress 100 the wave ends at y 66.
        for (int i = 0; i < 31; i++) {
            float x = 55.0f + (22.0f * ((float) Math.sin((i / 10.0d) * 3.141592653589793d)));
            float y = 6.0f + (((this.progress - 40.0f) * i) / 30.0f);
            if (i == 0) {
                squiggle.moveTo(x, y);
            } else {
                squiggle.lineTo(x, y);
            }
        }
        int accent = PaintCache.accentColor;
        canvas.drawPath(squiggle, this.paints.strokePaint(accent, 7.0f));
        float tipY = this.progress + 10.0f;
        Path triangle = new Path();
        // The triangle's flat top lies at progress - 30, 4 units below the wave's end, and its
        // point is at progress + 10 on x 55. With progress 100 these are y 70 and 110.
        triangle.moveTo(29.0f, tipY - 40.0f);
        triangle.lineTo(81.0f, tipY - 40.0f);
        triangle.lineTo(55.0f, tipY);
        triangle.close();
        canvas.drawPath(triangle, this.paints.fillPaint(accent));
        return Unit.INSTANCE;
    }
}
