// Stand-in for androidx.profileinstaller's DeviceProfileWriter: one install run. The ART profile transcoder is not
// rebuilt here, so it offers no profile version for the device (header null) and installProfile stops with
// RESULT_UNSUPPORTED_ART_VERSION, as the library does on a device it does not support.
package unnamed;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ProfileSession {
    public final byte[] header;
    public boolean aotEnabled;
    public DexProfile[] profiles;
    public final DiagnosticsCallback callback;
    public byte[] compiled;
    public final File destination;
    public final String sectionLimits;
    private final Executor executor;

    public ProfileSession(AssetManager assets, Executor executor, DiagnosticsCallback callback, String apkName, File destination) {
        this.header = null;
        this.executor = executor;
        this.callback = callback;
        this.sectionLimits = apkName;
        this.destination = destination;
    }

    public void reportCode(int code, Object data) {
        executor.execute(() -> callback.onResultReceived(code, data));
    }

    public FileInputStream openAsset(AssetManager assets, String path) throws IOException {
        return assets.openFd(path).createInputStream();
    }
}
