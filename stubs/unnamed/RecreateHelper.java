// Stand-in for androidx.core's ActivityRecreator statics. The reflective ActivityThread hooks it uses on API 26 and
// 27 are not looked up here (all null), so MultiTaskRunnable kind 14 recreates plainly, as the library does when the
// hooks are missing.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RecreateHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Method relaunchMethod = null;
    public static final Method stopMethod = null;
    public static final Method legacyStopMethod = null;
    public static final Field tokenField = null;
    public static final Field threadField = null;
}
