/*
 * Pairs an Anchor with an x and y offset; all three are final and set only by the constructor.
 */
package unnamed;

public final class AnchoredOffset {
    public final Anchor anchor;
    public final float offsetX;
    public final float offsetY;

    public AnchoredOffset(Anchor anchor, float offsetX, float offsetY) {
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
