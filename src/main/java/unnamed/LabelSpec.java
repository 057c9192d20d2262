/*
 * An arrow label of a scene: the text sits at the anchor and the arrow grows towards the target
 * (both in 0..1 of the picture) from startTime on.
 */
package unnamed;

public final class LabelSpec {
    public final String text;
    public final float targetX;
    public final float targetY;
    public final float anchorX;
    public final float anchorY;
    public final double startTime;

    public LabelSpec(String text, float targetX, float targetY, float anchorX, float anchorY, double startTime) {
        this.text = text;
        this.targetX = targetX;
        this.targetY = targetY;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.startTime = startTime;
    }
}
