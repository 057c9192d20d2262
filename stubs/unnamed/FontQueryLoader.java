// Stands in for androidx.emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader: the provider
// request for the emoji font, with the Context that asks for it.
package unnamed;

import android.content.Context;
import android.provider.FontRequest;

public final class FontQueryLoader {
    public final Context context;
    public final FontRequest request;

    public FontQueryLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }
}
