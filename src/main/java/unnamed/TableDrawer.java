/*
 * Draws a table slide's table at its place. A table whose last row is new shows the table without
 * that row until revealAt, then the row fades in over 0.3 s.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TableDrawer implements Function2 {
    public final TableSpec spec;
    public final double revealAt;
    public final TableLayout layout;
    public final int left;
    public final int top;
    public final SlideRenderer renderer;
    public final float startX;
    public final float startY;

    public TableDrawer(TableSpec spec, double revealAt, TableLayout layout, int left, int top, SlideRenderer renderer, float startX, float startY) {
        this.spec = spec;
        this.revealAt = revealAt;
        this.layout = layout;
        this.left = left;
        this.top = top;
        this.renderer = renderer;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final Object invoke(Object canvasObj, Object timeObj) {
        Canvas canvas = (Canvas) canvasObj;
        double time = (Double) timeObj;
        if (!spec.isNew || layout.revealMask == null) {
            SlideRenderer.drawImage(canvas, layout.tableImage, left, top);
            return Unit.INSTANCE;
        }
        SlideRenderer.drawImage(canvas, layout.previousTable, left, top);
        if (time >= revealAt) {
            // The full table differs from the shorter one only where revealMask is set, so drawing
            // it with rising alpha fades in just the new row.
            Paint paint = renderer.bitmapPaint;
            paint.setAlpha((int) (255 * Math.min(1.0, (time - revealAt) / 0.3)));
            canvas.drawBitmap(layout.tableImage.bitmap, startX, startY, paint);
            paint.setAlpha(255);
        }
        return Unit.INSTANCE;
    }
}
