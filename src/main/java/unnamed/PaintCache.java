/*
 * The shared scratch objects of the doodle drawers: one rect, one typeface, and one fill and one
 * text paint that every call sets up anew, so a paint holds its colour and style only until the
 * next call. accentColor is the ink of the progress icons.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public final class PaintCache {
    public static int accentColor = 0xFFE53935;

    public final RectF rect = new RectF();
    public Typeface typeface = Typeface.DEFAULT_BOLD;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint fillPaint(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public final Paint strokePaint(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    public final Paint textPaint(Typeface typeface, float size, Paint.Align align) {
        text.setTypeface(typeface);
        text.setTextSize(size);
        text.setTextAlign(align);
        return text;
    }
}
