/*
 * A tag shown in a corner of a scene from startTime on, at the top or the bottom, red when
 * highlighted.
 */
package unnamed;

public final class CornerSpec {
    public final String text;
    public final boolean atTop;
    public final boolean highlighted;
    public final double startTime;

    public CornerSpec(String text, boolean atTop, boolean highlighted, double startTime) {
        this.text = text;
        this.atTop = atTop;
        this.highlighted = highlighted;
        this.startTime = startTime;
    }
}
