/*
 * One scene of a captioned picture film (the "manga" engine), as CaptionedSlideRenderer draws it:
 * the timed words of its caption, the words to highlight, a keyword box, corner tags, arrow
 * labels, a badge and, for an intro card, its title and subtitle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MangaSceneSpec {
    /** Seconds. */
    public final double duration;
    public final List<TimedWord> words;
    public final ArrayList<String> highlightWords;
    /** Empty for no box. */
    public final String keyword;
    /** Seconds into the scene when the box shows. */
    public final double keywordTime;
    public final List<CornerSpec> cornerTags;
    public final ArrayList<LabelSpec> arrowLabels;
    public final String badge;
    public final String introTitle;
    public final String introSubtitle;

    public MangaSceneSpec(double duration, List<TimedWord> words, ArrayList<String> highlightWords, String keyword,
            double keywordTime, List<CornerSpec> cornerTags, ArrayList<LabelSpec> arrowLabels, String badge,
            String introTitle, String introSubtitle) {
        this.duration = duration;
        this.words = words;
        this.highlightWords = highlightWords;
        this.keyword = keyword;
        this.keywordTime = keywordTime;
        this.cornerTags = cornerTags;
        this.arrowLabels = arrowLabels;
        this.badge = badge;
        this.introTitle = introTitle;
        this.introSubtitle = introSubtitle;
    }
}
