// Stand-in for androidx.core's FontResourcesParserCompat.ProviderResourceEntry: a font-family fetched from a font
// provider.
package unnamed;

import android.provider.FontRequest;

public final class ProviderFontFamily implements FontFamilyResult {
    /**
     * This holds the platform android.provider.FontRequest; the androidx.core entry holds
     * androidx.core.provider.FontRequest instead.
     */
    public final FontRequest request;
    public final int fetchStrategy;
    public final int fetchTimeout;
    public final String systemFontFamilyName;

    public ProviderFontFamily(FontRequest request, int fetchStrategy, int fetchTimeout, String systemFontFamilyName) {
        this.request = request;
        this.fetchStrategy = fetchStrategy;
        this.fetchTimeout = fetchTimeout;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
