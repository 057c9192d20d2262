/*
 * Draws one of several named icons as vector shapes, scaled to the largest square that fits the
 * bounds and centered in them. All shapes share one antialiased, round-capped paint; draw resets
 * its color, width and style on every call. createPolygonPath turns fractional point lists into
 * paths. Filled shapes go through fillAndStrokePath, which restores the stroke style afterwards.
 * The alpha given to setAlpha scales the color's own alpha on every draw; the color filter persists
 * on the paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class IconDrawable extends Drawable {
    public final int color;
    public final String iconName;
    /**
     * Shared by every shape; each case changes its width or style as needed before drawing.
     */
    public final Paint paint;
    private int alpha = 255;

    public IconDrawable(String icon, int color) {
        this.iconName = icon;
        this.color = color;
        Paint localPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStrokeCap(Paint.Cap.ROUND);
        localPaint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = localPaint;
    }

    /**
     * Closes the path so the fill has a closed outline, then switches back to STROKE so the next
     * draw only outlines.
     */
    public static final void fillAndStrokePath(IconDrawable drawable, Canvas canvas, Path path) {
        drawable.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        path.close();
        canvas.drawPath(path, drawable.paint);
        drawable.paint.setStyle(Paint.Style.STROKE);
    }

    // Points are (x, y) pairs relative to the icon size; each following pair is joined with a line.
    public static final Path createPolygonPath(float left, float size, float top, float... points) {
        // The first pair starts the path and later pairs are joined two floats at a time up to the
        // last index; with left 10, size 100 and top 0, the pair (0.36, 0.26) lands at (46, 26).
        Path path = new Path();
        path.moveTo(points[0] * size + left, points[1] * size + top);
        int length = points.length;
        int step = 2;
        IntRange range = RangesKt.until(2, length);
        int index = range.getFirst();
        int end = range.getLast();
        if (range.getStep() <= 0) {
            step = -2;
        }
        int last = new IntProgression(index, end, step).getLast();
        // When the range is empty the loop is skipped and the path holds only the starting point.
        if (step > 0 && index <= last || step < 0 && last <= index) {
            while (true) {
                path.lineTo(points[index] * size + left, points[index + 1] * size + top);
                if (index == last) {
                    return path;
                }
                index += step;
            }
        }
        return path;
    }

    @Override
    public final void draw(Canvas canvas) {
        // For 100 by 60 bounds at the origin, min is 60, left is 20 and top is 0, giving a
        // 60-pixel square in the middle.
        float min = Math.min(this.getBounds().width(), this.getBounds().height());
        float left = this.getBounds().left + (this.getBounds().width() - min) / 2.0F;
        float top = this.getBounds().top + (this.getBounds().height() - min) / 2.0F;
        this.paint.setColor(this.color);
        this.paint.setAlpha(this.paint.getAlpha() * this.alpha / 255);
        // The default width is 8.5% of the square; some cases override it before drawing.
        this.paint.setStrokeWidth(min * 0.085F);
        this.paint.setStyle(Paint.Style.STROKE);
        // Unknown names draw nothing, while star and starfill leave the switch to share the star
        // code below.
        switch (this.iconName) {
            case "play":
                this.paint.setStrokeWidth(min * 0.06F);
                fillAndStrokePath(this, canvas, createPolygonPath(left, min, top, 0.36F, 0.26F, 0.36F, 0.74F, 0.74F, 0.5F));
                return;
            case "next":
                // The chevrons are open three-point strokes, not closed shapes.
                canvas.drawPath(createPolygonPath(left, min, top, 0.4F, 0.22F, 0.66F, 0.5F, 0.4F, 0.78F), this.paint);
                return;
            case "back":
                canvas.drawPath(createPolygonPath(left, min, top, 0.6F, 0.22F, 0.34F, 0.5F, 0.6F, 0.78F), this.paint);
                return;
            case "films":
                canvas.drawRoundRect(new RectF(left + 0.1F * min, top + 0.2F * min, left + 0.9F * min, top + 0.8F * min), min * 0.14F, min * 0.14F, this.paint);
                this.paint.setStrokeWidth(min * 0.05F);
                fillAndStrokePath(this, canvas, createPolygonPath(left, min, top, 0.43F, 0.38F, 0.43F, 0.62F, 0.63F, 0.5F));
                return;
            case "voice": {
                // Each bar holds an x fraction and an extent; its lower end sits at top + (0.5 +
                // extent) * min, so the third bar at min 100 ends 86 pixels below top.
                Pair[] bars = new Pair[5];
                bars[0] = new Pair(0.18F, 0.1F);
                bars[1] = new Pair(0.34F, 0.24F);
                bars[2] = new Pair(0.5F, 0.36F);
                bars[3] = new Pair(0.66F, 0.2F);
                bars[4] = new Pair(0.82F, 0.12F);
                for (Pair bar : (List<Pair>) CollectionsKt.listOf(bars)) {
                    float position = ((Number) bar.getFirst()).floatValue();
                    float height = ((Number) bar.getSecond()).floatValue();
                    float lineX = left + position * min;
                    canvas.drawLine(lineX, (0.5F - height) * min + top, lineX, top + (height + 0.5F) * min, this.paint);
                }
                return;
            }
            case "check":
                this.paint.setStrokeWidth(min * 0.12F);
                canvas.drawPath(createPolygonPath(left, min, top, 0.2F, 0.53F, 0.42F, 0.73F, 0.8F, 0.29F), this.paint);
                return;
            case "star":
                break;
            case "create": {
                canvas.drawRoundRect(new RectF(left + 0.14F * min, top + 0.14F * min, left + 0.86F * min, top + 0.86F * min), min * 0.2F, min * 0.2F, this.paint);
                float centerX = left + min * 0.5F;
                canvas.drawLine(centerX, top + min * 0.34F, centerX, top + min * 0.66F, this.paint);
                float centerY = top + min * 0.5F;
                canvas.drawLine(left + min * 0.34F, centerY, left + min * 0.66F, centerY, this.paint);
                return;
            }
            case "starfill":
                break;
            case "ring":
                this.paint.setStrokeWidth(min * 0.07F);
                canvas.drawCircle(left + 0.5F * min, top + 0.5F * min, min * 0.22F, this.paint);
                return;
            case "dot":
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(left + 0.5F * min, top + 0.5F * min, min * 0.2F, this.paint);
                return;
            case "accounts":
                canvas.drawCircle(left + 0.5F * min, top + 0.34F * min, min * 0.17F, this.paint);
                // The arc's box reaches 1.16 of the square, so the shoulders extend below the
                // bounds; sweeping from 180 degrees through 180 draws the upper half.
                canvas.drawArc(new RectF(left + 0.18F * min, top + 0.6F * min, left + 0.82F * min, top + 1.16F * min), 180.0F, 180.0F, false, this.paint);
                return;
            default:
                return;
        }
        // Five-pointed star: outer and inner points alternate
        float[] points = new float[20];
        // Starting at -90 degrees puts point 0 straight up at x 0.5 and y 0.54 - 0.38 = 0.16; each
        // following point turns another 36 degrees.
        for (int point = 0; point < 10; point++) {
            float radius = point % 2 == 0 ? 0.38F : 0.16F;
            double angle = Math.toRadians(point * 36.0 + -90.0);
            int index = point * 2;
            points[index] = (float) Math.cos(angle) * radius + 0.5F;
            points[index + 1] = radius * (float) Math.sin(angle) + 0.54F;
        }
        this.paint.setStrokeWidth(min * 0.06F);
        Path starPath = createPolygonPath(left, min, top, points);
        // Closing joins the last inner point back to the top tip.
        starPath.close();
        if (this.iconName.equals("starfill")) {
            fillAndStrokePath(this, canvas, starPath);
            return;
        }
        canvas.drawPath(starPath, this.paint);
    }

    @Override
    public final int getOpacity() {
        // Translucent, since the icons leave transparent pixels around the shape.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
