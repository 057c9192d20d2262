/*
 * The ink shapes found on a picture of paper: 0/1 masks of width * height in the reduced grid,
 * the largest group first.
 */
package unnamed;

import java.util.List;

public final class Layout {
    public final int width;
    public final int height;
    public final List masks;

    public Layout(int width, int height, List masks) {
        this.width = width;
        this.height = height;
        this.masks = masks;
    }
}
