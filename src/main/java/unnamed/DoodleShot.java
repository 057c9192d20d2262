/*
 * One shot of the doodle engine as job.json gives it: its length in seconds, its words, the
 * reveal time "at", the section heading, the label, hand, stamp, bubble and mark
 * texts, the time text and the two clock values. VoiceService times its overlays; a shot
 * has an anchor when it names a time.
 */
package unnamed;

import java.util.List;

public final class DoodleShot {
    public final double duration;
    public final List words;
    public final double revealAt;
    public final String section;
    public final boolean newSection;
    public final String label;
    public final String hand;
    public final String stamp;
    public final String bubble;
    public final String mark;
    public final String timeText;
    public final float clockFirst;
    public final float clockSecond;

    public DoodleShot(double duration, List words, double revealAt, String section, boolean newSection, String label, String hand,
            String stamp, String bubble, String mark, String timeText, float clockFirst, float clockSecond) {
        this.duration = duration;
        this.words = words;
        this.revealAt = revealAt;
        this.section = section;
        this.newSection = newSection;
        this.label = label;
        this.hand = hand;
        this.stamp = stamp;
        this.bubble = bubble;
        this.mark = mark;
        this.timeText = timeText;
        this.clockFirst = clockFirst;
        this.clockSecond = clockSecond;
    }

    public final boolean hasAnchor() {
        return timeText.length() > 0;
    }
}
