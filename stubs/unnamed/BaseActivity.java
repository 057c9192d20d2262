// Stand-in for AndroidX ComponentActivity (androidx.activity), which is not served here: a plain
// android.app.Activity with the parts the app's activities call - its lifecycle (for the
// activity-scoped coroutine scope of FilmHelpers.getLifecycleScope), the back dispatcher and the
// activity-result launchers, which hand each result to their ResultCallback.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity implements StateHolder, LifecycleHolder {
    /** Launcher contracts: String[] mime types -> Uri, String mime type -> Uri, Intent -> ActivityResult, String permission -> Boolean. */
    public static final int OPEN_DOCUMENT = 0;
    public static final int GET_CONTENT = 1;
    public static final int FOR_RESULT = 2;
    public static final int PERMISSION = 3;

    public final LifecycleRegistry lifecycle = new LifecycleRegistry();
    // With no enabled callback a back press does what a plain Activity does.
    public final BackCallbackHelper backDispatcher = new BackCallbackHelper(() -> super.onBackPressed());
    public final ArrayList<Launcher> launchers = new ArrayList<>();

    @Override
    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycle;
    }

    @Override
    public ScopedLifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Media3-style registration here has no lifecycle check, where androidx throws once the
     * activity is started, and nothing goes to saved state. The request code is 0x5F00 plus the
     * launcher's index, so after recreation the launchers must be registered in the same order for
     * a result to reach its callback.
     */
    public final Launcher registerForActivityResult(int contract, ResultCallback callback) {
        Launcher launcher = new Launcher(contract, 0x5F00 + launchers.size(), callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33) {
            backDispatcher.dispatcher = getOnBackInvokedDispatcher();
            backDispatcher.updateRegistration();
        }
        lifecycle.handleEvent(LifecycleEvent.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleEvent(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleEvent(LifecycleEvent.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleEvent(LifecycleEvent.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleEvent(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Launcher launcher : launchers) {
            if (launcher.requestCode == requestCode) {
                launcher.callback.handleResult(launcher.contract == FOR_RESULT ? new ActivityResult(resultCode, data)
                        : (resultCode == RESULT_OK && data != null ? data.getData() : null));
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Launcher launcher : launchers) {
            if (launcher.requestCode == requestCode) {
                launcher.callback.handleResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** One registered result: launch starts the picker, page or permission request for its input. */
    public final class Launcher {
        public final int contract;
        public final int requestCode;
        public final ResultCallback callback;

        Launcher(int contract, int requestCode, ResultCallback callback) {
            this.contract = contract;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        public final void launch(Object input) {
            switch (contract) {
                case OPEN_DOCUMENT:
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, (String[]) input), requestCode);
                    break;
                case GET_CONTENT:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                            .setType((String) input), requestCode);
                    break;
                case PERMISSION:
                    // Always asks the system, where androidx's RequestPermission answers true at
                    // once when the permission is already granted.
                    requestPermissions(new String[]{(String) input}, requestCode);
                    break;
                default:
                    startActivityForResult((Intent) input, requestCode);
            }
        }
    }
}
