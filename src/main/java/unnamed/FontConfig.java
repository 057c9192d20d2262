/*
 * The heavy caption font: its typeface, and whether a substitute stands in for the condensed black
 * face (callers stretch a substitute less).
 */
package unnamed;

import android.graphics.Typeface;

public final class FontConfig {
    public final Typeface typeface;
    public final boolean substituted;

    public FontConfig(Typeface typeface, boolean substituted) {
        this.typeface = typeface;
        this.substituted = substituted;
    }
}
