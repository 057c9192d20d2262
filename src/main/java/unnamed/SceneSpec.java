/*
 * One "techcompare" shot as job.json describes it (shots[i].techcompare): its slide kind, timing
 * (dur, off, gdur, at), corner section, words (names and their times, text, symbol, chip, tag, badges,
 * cols), the shot pictures it uses (imgs) and its table or bar data.
 */
package unnamed;

import java.util.List;

public final class SceneSpec {
    public final String kind;
    public final double duration;
    public final double offset;
    public final double graphicDuration;
    public final double at;
    public final String section;
    public final boolean whoosh;
    public final List images;
    public final List names;
    public final List nameTimes;
    public final String text;
    public final String symbol;
    public final String chip;
    public final boolean good;
    public final String tag;
    public final TableSpec table;
    public final BarsSpec bars;
    public final List badges;
    public final List columns;

    public SceneSpec(String kind, double duration, double offset, double graphicDuration, double at, String section,
            boolean whoosh, List images, List names, List nameTimes, String text, String symbol, String chip,
            boolean good, String tag, TableSpec table, BarsSpec bars, List badges, List columns) {
        this.kind = kind;
        this.duration = duration;
        this.offset = offset;
        this.graphicDuration = graphicDuration;
        this.at = at;
        this.section = section;
        this.whoosh = whoosh;
        this.images = images;
        this.names = names;
        this.nameTimes = nameTimes;
        this.text = text;
        this.symbol = symbol;
        this.chip = chip;
        this.good = good;
        this.tag = tag;
        this.table = table;
        this.bars = bars;
        this.badges = badges;
        this.columns = columns;
    }
}
