/*
 * One shot of the caseboard engine as job.json gives it (kind is one of CaseboardData.KINDS).
 */
package unnamed;

import java.util.List;

public final class CaseShot {
    public final double duration;
    /**
     * Not checked against CaseboardData.KINDS here; any string is stored as given.
     */
    public final String kind;
    public final String caption;
    public final String title;
    public final String subtitle;
    public final String script;
    public final String word;
    public final String name;
    public final String tab;
    public final String sticky;
    public final double stickyAt;
    /**
     * A raw list, so whoever reads it must cast each element.
     */
    public final List tags;
    public final String stamp;
    public final double stampAt;
    public final CaseCard card;
    public final double cardAt;
    /**
     * Also a raw list, with the same casting rule as tags.
     */
    public final List arrows;

    /**
     * Stores each argument unchecked, so a null string, card or list stays null. The two lists are
     * kept as the very objects passed in, so later changes by the caller show through this shot.
     */
    public CaseShot(double duration, String kind, String caption, String title, String subtitle, String script, String word,
            String name, String tab, String sticky, double stickyAt, List tags, String stamp, double stampAt, CaseCard card,
            double cardAt, List arrows) {
        this.duration = duration;
        this.kind = kind;
        this.caption = caption;
        this.title = title;
        this.subtitle = subtitle;
        this.script = script;
        this.word = word;
        this.name = name;
        this.tab = tab;
        this.sticky = sticky;
        this.stickyAt = stickyAt;
        this.tags = tags;
        this.stamp = stamp;
        this.stampAt = stampAt;
        this.card = card;
        this.cardAt = cardAt;
        this.arrows = arrows;
    }
}
