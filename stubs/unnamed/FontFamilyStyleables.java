// Stand-in for androidx.core's R.styleable.FontFamily and R.styleable.FontFamilyFont: the attribute arrays a
// font-family XML is read with. The app declares no AndroidX attributes, so the app-namespace slots hold 0 (never
// set) and the platform's android: font attributes are read.
package unnamed;

public final class FontFamilyStyleables {
    /** authority, certs, fetchStrategy, fetchTimeout, package, query, systemFontFamily. */
    public static final int[] FAMILY_ATTRS = {android.R.attr.fontProviderAuthority, android.R.attr.fontProviderCerts, 0, 0,
            android.R.attr.fontProviderPackage, android.R.attr.fontProviderQuery, android.R.attr.fontProviderSystemFontFamily};
    /** android:font, fontWeight, fontStyle, ttcIndex, fontVariationSettings, then the app-namespace five. */
    public static final int[] FONT_ATTRS = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 0, 0, 0, 0, 0};
}
