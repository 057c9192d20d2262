/*
 * One screen of a "screens" slide: the top-left corner of its screen area, when it appears and the
 * offset (seconds) of its slow pan.
 */
package unnamed;

public final class ScreenSlot {
    public final float x;
    public final float y;
    public final double delay;
    public final double offset;

    public ScreenSlot(float x, float y, double delay, double offset) {
        this.x = x;
        this.y = y;
        this.delay = delay;
        this.offset = offset;
    }
}
