/*
 * One shot of the doodle engine as job.json gives it: its words, the reveal time "at", the section
 * heading, the label, hand, stamp, bubble and mark texts, the time text and the two clock values.
 */
package unnamed;

import java.util.List;

public final class DoodleShot {
    public final double duration;
    public final List words;
    public final double at;
    public final String section;
    public final boolean newSection;
    public final String label;
    public final String hand;
    public final String stamp;
    public final String bubble;
    public final String mark;
    public final String time;
    public final float clockFirst;
    public final float clockSecond;

    public DoodleShot(double duration, List words, double at, String section, boolean newSection, String label, String hand,
            String stamp, String bubble, String mark, String time, float clockFirst, float clockSecond) {
        this.duration = duration;
        this.words = words;
        this.at = at;
        this.section = section;
        this.newSection = newSection;
        this.label = label;
        this.hand = hand;
        this.stamp = stamp;
        this.bubble = bubble;
        this.mark = mark;
        this.time = time;
        this.clockFirst = clockFirst;
        this.clockSecond = clockSecond;
    }
}
