/*
 * One caption event: its time window in seconds, style, layer, centre in output pixels, timed
 * words, blur, alpha and pop-in. It is a karaoke event when any word lasts a positive time.
 */
package unnamed;

import java.util.ArrayList;

public final class EventSpec {
    public final double start;
    public final double end;
    public final ShowStyle style;
    public final int layer;
    public final float x;
    public final float y;
    public final ArrayList words;
    public final float blur;
    public final float alpha;
    public final float popScale;
    public final double popDuration;
    public final boolean karaoke;

    public EventSpec(double start, double end, ShowStyle style, int layer, float x, float y, ArrayList words, float blur,
            float alpha, float popScale, double popDuration) {
        this.start = start;
        this.end = end;
        this.style = style;
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.words = words;
        this.blur = blur;
        this.alpha = alpha;
        this.popScale = popScale;
        this.popDuration = popDuration;
        boolean timed = false;
        for (Object word : words) {
            WordTiming timing = (WordTiming) word;
            if (timing.end > timing.start) timed = true;
        }
        this.karaoke = timed;
    }
}
