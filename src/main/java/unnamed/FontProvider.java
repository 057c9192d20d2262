/*
 * The system fonts the captions use: Roboto bold and regular, made once on first use, and the
 * heavy face, Roboto at weight 900 and condensed width, or the default bold face when the system
 * font can't be read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public final class FontProvider {
    public static final FontProvider INSTANCE = new FontProvider();
    public static final Lazy bold = new Lazy(new FontFactory(700, 0));
    public static final Lazy regular = new Lazy(new FontFactory(400, 1));
    private FontConfig heavy;

    public final synchronized FontConfig loadHeavyFont(Context context) {
        if (heavy == null) {
            File roboto = new File("/system/fonts/Roboto-Regular.ttf");
            Typeface typeface = null;
            if (roboto.canRead()) {
                typeface = new Typeface.Builder(roboto).setFontVariationSettings("'wght' 900, 'wdth' 75").setWeight(900).build();
            }
            heavy = typeface != null ? new FontConfig(typeface, false) : new FontConfig(Typeface.DEFAULT_BOLD, true);
        }
        return heavy;
    }
}
