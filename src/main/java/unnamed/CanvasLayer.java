/*
 * Layer contract: draw to a Canvas, release, optional layer lookup (default null).
 */
package unnamed;

import android.graphics.Canvas;

public interface CanvasLayer {

    public abstract void release();

    public abstract void draw(Canvas canvas, int frame);

    public default Object getLayer(int index) {
        return null;
    }
}
