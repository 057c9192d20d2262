/*
 * A labelled arrow of a caseboard shot pointing at (toX, toY), picture fractions, shown from "at" seconds.
 */
package unnamed;

public final class CaseArrow {
    public final String text;
    public final float toX;
    public final float toY;
    public final double at;

    public CaseArrow(String text, float toX, float toY, double at) {
        this.text = text;
        this.toX = toX;
        this.toY = toY;
        this.at = at;
    }
}
