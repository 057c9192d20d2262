/*
 * One timed piece of a caption event: its text, its own colour (null for the style's), its size
 * scale and its start and end in seconds.
 */
package unnamed;

public final class WordTiming {
    public final String text;
    public final Integer color;
    public final float scale;
    public final double start;
    public final double end;

    public WordTiming(String text, Integer color, float scale, double start, double end) {
        this.text = text;
        this.color = color;
        this.scale = scale;
        this.start = start;
        this.end = end;
    }
}
