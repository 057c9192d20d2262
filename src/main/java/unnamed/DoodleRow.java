/*
 * One doodle shot: its length in seconds (scale), its spoken words, the second its main drawing
 * lands (baseSize), and the texts of its overlays. The target is the time or amount that a clock
 * points at; a shot has an anchor when it names one.
 */
package unnamed;

import java.util.List;

public final class DoodleRow {
    public final double scale;
    public final List words;
    public final double baseSize;
    public final String label;
    public final String target;
    public final String hand;
    public final String bubble;
    public final String symbol;
    public final String stamp;

    public DoodleRow(double scale, List words, double baseSize, String label, String target, String hand, String bubble,
            String symbol, String stamp) {
        this.scale = scale;
        this.words = words;
        this.baseSize = baseSize;
        this.label = label;
        this.target = target;
        this.hand = hand;
        this.bubble = bubble;
        this.symbol = symbol;
        this.stamp = stamp;
    }

    public final boolean hasAnchor() {
        return target.length() > 0;
    }
}
