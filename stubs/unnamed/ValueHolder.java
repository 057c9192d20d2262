// Stands in for AppCompat's TintTypedArray: a TypedArray of styled attributes with drawable and colour lookups.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class ValueHolder {
    public final TypedArray first;

    private ValueHolder(TypedArray first) {
        this.first = first;
    }

    public static ValueHolder getAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new ValueHolder(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public Drawable getDrawable(int index) {
        return first.getDrawable(index);
    }

    /** The drawable when the attribute names one, else null. */
    public Drawable getDrawableOrNull(int index) {
        return first.hasValue(index) ? first.getDrawable(index) : null;
    }

    public ColorStateList getColorStateList(int index) {
        return first.getColorStateList(index);
    }

    public void recycle() {
        first.recycle();
    }
}
