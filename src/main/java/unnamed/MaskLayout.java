/*
 * The figures cut out of one picture, or the ink shapes found on a picture of paper: width x height
 * masks (1 = figure or ink), the largest first.
 */
package unnamed;

import java.util.List;

public final class MaskLayout {
    public final int width;
    public final int height;
    public final List<byte[]> masks;

    public MaskLayout(int width, int height, List<byte[]> masks) {
        this.width = width;
        this.height = height;
        this.masks = masks;
    }
}
