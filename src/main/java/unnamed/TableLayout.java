/*
 * A table slide's pictures and layout: the full table, the table without its last row, the pixels the
 * last row adds (null when no row is revealed), each row's top and the column boundaries.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class TableLayout {
    public final BitmapInfo tableImage;
    public final BitmapInfo previousTable;
    public final Bitmap revealMask;
    public final ArrayList<Integer> rowOffsets;
    public final ArrayList columnOffsets;

    public TableLayout(BitmapInfo tableImage, BitmapInfo previousTable, Bitmap revealMask, ArrayList<Integer> rowOffsets, ArrayList columnOffsets) {
        this.tableImage = tableImage;
        this.previousTable = previousTable;
        this.revealMask = revealMask;
        this.rowOffsets = rowOffsets;
        this.columnOffsets = columnOffsets;
    }
}
