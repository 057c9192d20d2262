/*
 * One shot of the doodle engine as job.json gives it: its length in seconds (scale), its words, the
 * reveal time "at" (baseSize), the section heading, the label, hand, stamp, bubble and mark (symbol)
 * texts, the time text (target) and the two clock values. VoiceService times its overlays; a shot
 * has an anchor when it names a time.
 */
package unnamed;

import java.util.List;

public final class DoodleShot {
    public final double scale;
    public final List words;
    public final double baseSize;
    public final String section;
    public final boolean newSection;
    public final String label;
    public final String hand;
    public final String stamp;
    public final String bubble;
    public final String symbol;
    public final String target;
    public final float clockFirst;
    public final float clockSecond;

    public DoodleShot(double scale, List words, double baseSize, String section, boolean newSection, String label, String hand,
            String stamp, String bubble, String symbol, String target, float clockFirst, float clockSecond) {
        this.scale = scale;
        this.words = words;
        this.baseSize = baseSize;
        this.section = section;
        this.newSection = newSection;
        this.label = label;
        this.hand = hand;
        this.stamp = stamp;
        this.bubble = bubble;
        this.symbol = symbol;
        this.target = target;
        this.clockFirst = clockFirst;
        this.clockSecond = clockSecond;
    }

    public final boolean hasAnchor() {
        return target.length() > 0;
    }
}
