/*
 * A bitmap shown on a slide from a start time (until endTime), centred at x, y, entering with the named
 * animation ("pop", "pop0", "slam", "fade", "drift", "still", "until"). Layer 0 is drawn under the
 * slide's custom layer, layer 1 over it.
 */
package unnamed;

public final class TimedElement {
    public final double start;
    public final BitmapInfo bitmap;
    public final float x;
    public final float y;
    public final String animation;
    public final int layer;
    public final double endTime;

    public TimedElement(double start, BitmapInfo bitmap, float x, float y, String animation, int layer, double endTime) {
        this.start = start;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.animation = animation;
        this.layer = layer;
        this.endTime = endTime;
    }

    /** Layer 1, no end. */
    public TimedElement(double start, BitmapInfo bitmap, float x, float y, String animation) {
        this(start, bitmap, x, y, animation, 1, Double.POSITIVE_INFINITY);
    }
}
