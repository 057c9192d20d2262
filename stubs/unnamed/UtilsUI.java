// Stands in for AndroidX ViewCompat.saveAttributeDataForStyleable: keeps a view's styled attributes for the layout
// inspector (Android 10 and up).
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class UtilsUI {
    private UtilsUI() {
    }

    public static void recordAttributes(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray values, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr, 0);
        }
    }
}
