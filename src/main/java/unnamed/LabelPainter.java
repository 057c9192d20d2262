/*
 * Draws a speech-bubble label on the canvas it is invoked with: a black tail triangle, then a
 * white oval with a black outline, then a white inner triangle over the tail. It finishes with the
 * stored lines of text, centred horizontally and stacked from the top of a vertically centred
 * block. All geometry comes from the constructor values, and the shared rect, typeface and paints
 * come from the PaintCache.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LabelPainter implements Function1 {
    public final float centerX;
    public final float centerY;
    public final float unit;
    public final PaintCache paints;
    public final float left;
    public final float width;
    public final float height;
    public final float textBlockHeight;
    public final List lines;

    public LabelPainter(float centerX, float centerY, float unit, PaintCache paints, float left, float width, float height, float textBlockHeight, List lines) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.unit = unit;
        this.paints = paints;
        this.left = left;
        this.width = width;
        this.height = height;
        this.textBlockHeight = textBlockHeight;
        this.lines = lines;
    }

    @Override
    public final Object invoke(Object argument) {
        Canvas canvas = (Canvas) argument;

        Path path = new Path();
        // The tail's top corners sit just above the anchor point, scaled by unit, while its tip is
        // a fixed offset below and to the left.
        float x = centerX;
        float y = centerY;

        // Draw Tail
        path.moveTo(x - 18.9f, y - 3.0f * unit);
        path.lineTo(x + 18.9f, y - 3.0f * unit);
        path.lineTo(x - 25.2f, y + 46.2f);
        path.close();
        canvas.drawPath(path, paints.fillPaint(Color.BLACK));

        // Draw Bubble Background
        RectF rect = paints.rect;
        // The oval's top edge also uses left, so the bubble's box starts at (left, left).
        rect.set(left, left, left + width, left + height);
        canvas.drawOval(rect, paints.fillPaint(Color.WHITE));

        // Draw Bubble Border
        rect.inset(unit / 2.0f, unit / 2.0f);
        // Insetting by half the stroke width keeps the stroke, which is centred on the oval edge,
        // inside the white fill's bounds.
        canvas.drawOval(rect, paints.strokePaint(Color.BLACK, unit));

        // Draw Tail Fill
        path.rewind();
        // Because this smaller triangle is drawn after the outline, it paints white over any
        // outline pixels it covers.
        path.moveTo(x - 18.9f + 1.5f * unit, y - 3.4f * unit);
        path.lineTo(x + 18.9f - 1.5f * unit, y - 3.4f * unit);
        path.lineTo(x - 25.2f + 0.6f * unit, y + 46.2f - 2.4f * unit);
        path.close();
        canvas.drawPath(path, paints.fillPaint(Color.WHITE));

        // Draw Text
        Typeface typeface = paints.typeface;
        typeface.getClass();
        Paint textPaint = paints.textPaint(typeface, 42.0f, Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        // This is the top of the first line; for example, height 300, textBlockHeight 100 and left
        // 10 give 110. Subtracting the negative ascent below moves the baseline down so the
        // glyphs' top sits at currentY.
        float currentY = (height - textBlockHeight) / 2.0f + left;

        for (String line : (List<String>) lines) {
            float textX = left + width / 2.0f;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(line, textX, currentY - metrics.ascent, textPaint);
            currentY += 49.559998f;
        }
        return Unit.INSTANCE;
    }
}
