/*
 * The red underline of a table slide: from its start time it grows from startX to endX at height y.
 */
package unnamed;

public final class Underline {
    public final double start;
    public final float startX;
    public final float endX;
    public final float y;

    public Underline(double start, float startX, float endX, float y) {
        this.start = start;
        this.startX = startX;
        this.endX = endX;
        this.y = y;
    }
}
