/*
 * One word laid out by CaptionTrack.draw: its text and timing, its measured width and its x.
 */
package unnamed;

public final class WordRun {
    public final String text;
    public final WordTiming timing;
    public float width;
    public float x;

    public WordRun(String text, WordTiming timing) {
        this.text = text;
        this.timing = timing;
    }
}
