// Stand-in for androidx.appcompat's TintTypedArray: a styled-attribute TypedArray with its
// colour-list read and recycle.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class TintTypedArray {
    public final Context context;
    public final TypedArray typedArray;

    private TintTypedArray(Context context, TypedArray array) {
        this.context = context;
        this.typedArray = array;
    }

    public static TintTypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new TintTypedArray(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        int resourceId = typedArray.getResourceId(index, 0);
        if (resourceId != 0) {
            // AppCompat loads this id through AppCompatResources; this stub uses the platform
            // Context lookup, which exists only from API 23.
            ColorStateList list = context.getColorStateList(resourceId);
            if (list != null) {
                return list;
            }
        }
        return typedArray.getColorStateList(index);
    }

    public void recycle() {
        typedArray.recycle();
    }
}
