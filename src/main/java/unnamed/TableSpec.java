/*
 * A comparison table of a "table" slide: column headers, rows of cells, the row to underline, whether
 * the last row is new (revealed on the slide) and whether the table continues an earlier one.
 */
package unnamed;

import java.util.List;

public final class TableSpec {
    public final List columns;
    public final List rows;
    public final int highlight;
    public final boolean isNew;
    public final boolean continued;

    public TableSpec(List columns, List rows, int highlight, boolean isNew, boolean continued) {
        this.columns = columns;
        this.rows = rows;
        this.highlight = highlight;
        this.isNew = isNew;
        this.continued = continued;
    }
}
