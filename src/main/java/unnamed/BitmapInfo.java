/*
 * Keeps a bitmap with its width and height, read once at construction and stored as floats.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapInfo {
    public final float height;
    public final Bitmap bitmap;
    public final float width;

    public BitmapInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
