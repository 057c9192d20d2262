// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader: fetches the emoji font of a
// font request for the callback set when loading starts; MultiTaskRunnable kind 21 builds its metadata.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontRequest;
import android.provider.FontsContract;

public final class FontLoader {
    public final Object lock = new Object();
    public AppUtils callback;
    public final Context context;
    private final FontRequest request;

    public FontLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public FontsContract.FontInfo fetchFont() throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /**
     * Only the callback is dropped here; androidx's cleanUp also unregisters its content observer,
     * cancels its pending handler work and shuts down its executor.
     */
    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
