// Stand-in for androidx.activity.result.ActivityResultCallback: gets the result of a launcher of BaseActivity.
package unnamed;

public interface ResultCallback {
    void handleResult(Object result);
}
