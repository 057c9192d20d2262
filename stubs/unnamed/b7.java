// Stand-in for androidx.appcompat's TintTypedArray: a styled-attribute TypedArray (b) with its
// colour-list read (d) and recycle (q).
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class b7 {
    public final Context a;
    public final Object b;

    private b7(Context context, TypedArray array) {
        this.a = context;
        this.b = array;
    }

    public static b7 l(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new b7(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public ColorStateList d(int index) {
        TypedArray array = (TypedArray) b;
        int resourceId = array.getResourceId(index, 0);
        if (resourceId != 0) {
            ColorStateList list = a.getColorStateList(resourceId);
            if (list != null) {
                return list;
            }
        }
        return array.getColorStateList(index);
    }

    public void q() {
        ((TypedArray) b).recycle();
    }
}
