/*
 * One caption cue of a film: its text, shown from start to end (seconds).
 */
package unnamed;

public final class CaptionLine {
    public final double start;
    public final double end;
    public final String text;

    public CaptionLine(double start, double end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
