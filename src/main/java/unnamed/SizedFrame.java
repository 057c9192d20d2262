/*
 * Frame with a fixed shape: it takes the width its parent offers and makes its height keep the
 * width:height ratio it was given (16, 9 gives a landscape box, 9, 16 a portrait one). Used for
 * pictures and film thumbnails, whose children fill the box.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class SizedFrame extends FrameLayout {
    public final int width;
    public final int height;

    public SizedFrame(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int boxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int boxHeight = (int) ((long) boxWidth * this.height / Math.max(1, this.width));
        super.onMeasure(MeasureSpec.makeMeasureSpec(boxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(boxHeight, MeasureSpec.EXACTLY));
    }
}
