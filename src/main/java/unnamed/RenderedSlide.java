/*
 * A slide built for one shot: its kind and background, start offset and length in seconds, the timed
 * elements, the custom layer drawn between element layers 0 and 1, the red underline, the corner label
 * and the bitmaps it owns (recycled with it).
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class RenderedSlide {
    public final String kind;
    public final String background;
    public final double start;
    public final double duration;
    public final ArrayList<TimedElement> elements;
    public final Function2 layer;
    public final Underline underline;
    public final BitmapInfo cornerLabel;
    public final List<Bitmap> bitmaps;

    public RenderedSlide(String kind, String background, double start, double duration, ArrayList<TimedElement> elements,
            Function2 layer, Underline underline, BitmapInfo cornerLabel, List<Bitmap> bitmaps) {
        this.kind = kind;
        this.background = background;
        this.start = start;
        this.duration = duration;
        this.elements = elements;
        this.layer = layer;
        this.underline = underline;
        this.cornerLabel = cornerLabel;
        this.bitmaps = bitmaps;
    }
}
