/*
 * Frame that keeps its child no wider than maxWidth pixels and centres it horizontally, so
 * screens stay readable on wide displays while the frame itself (and its background) fills
 * the width it is given.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class MaxWidthFrame extends FrameLayout {
    public final int maxWidth;

    public MaxWidthFrame(Context context, int maxWidth) {
        super(context);
        this.maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width <= this.maxWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Children are measured at the capped width; the frame keeps the full width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childLeft = Math.max(0, (right - left - child.getMeasuredWidth()) / 2);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
