/*
 * A caption font as CaptionTrack uses it: the typeface, the text size per style size, the baseline
 * depth per line height and the horizontal text scale.
 */
package unnamed;

import android.graphics.Typeface;

public final class TextStyle {
    public final Typeface typeface;
    public final float sizeFactor;
    public final float ascentFactor;
    public final float scaleX;

    public TextStyle(Typeface typeface, float sizeFactor, float ascentFactor, float scaleX) {
        this.typeface = typeface;
        this.sizeFactor = sizeFactor;
        this.ascentFactor = ascentFactor;
        this.scaleX = scaleX;
    }
}
