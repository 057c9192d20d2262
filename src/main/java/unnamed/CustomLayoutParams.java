/*
 * Margin layout params that also carry slotIndex and slotCount. They can be built from XML
 * attributes, another instance, generic params or a width and height.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class CustomLayoutParams extends ViewGroup.MarginLayoutParams {
    public int slotIndex;
    public int slotCount;

    public CustomLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayoutParams(CustomLayoutParams source) {
        // Copies the margins and slotIndex from source, while slotCount keeps its default of 0.
        super(source);
        this.slotIndex = source.slotIndex;
    }

    public CustomLayoutParams(ViewGroup.LayoutParams params) {
        // Params of any other class start with slotIndex 0.
        super(params);
        this.slotIndex = 0;
    }

    public CustomLayoutParams(int width, int height) {
        super(width, height);
    }
}
