/*
 * Paints a comparison table: a white card with a blue header band (144 units) holding the headers over
 * columns 1 onward, then rowCount rows of 72 units. Each row's first cell sits left in the first
 * column, the others centred in theirs, with grid lines in strokeColor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Paints the table onto the given canvas at the given width, using the renderer's shared rect,
 * typeface and paints. columns holds left edges, so column c spans column(c) to column(c + 1).
 * Header h sits over column h + 1, leaving column 0 for the row labels. Each text is first sized
 * to fit its column, then placed.
 */
public final class TableImageDrawer implements Function3 {
    public final int rowCount;
    public final SlideRenderer renderer;
    public final int tableWidth;
    public final ArrayList columns;
    public final List headers;
    public final List rows;
    public final int strokeColor;

    public TableImageDrawer(int rowCount, SlideRenderer renderer, int tableWidth, ArrayList columns, List headers, List rows, int strokeColor) {
        this.rowCount = rowCount;
        this.renderer = renderer;
        this.tableWidth = tableWidth;
        this.columns = columns;
        this.headers = headers;
        this.rows = rows;
        this.strokeColor = strokeColor;
    }

    /**
     * An index past the end is clamped to the last edge: with edges 0, 300, 500, 700, column(4)
     * returns 700.
     */
    private float column(int index) {
        return ((Number) columns.get(Math.min(index, columns.size() - 1))).floatValue();
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Canvas canvas = (Canvas) first;
        float width = (Float) second;
        // bottom is the foot of the last row: with 3 rows, 3 * 72 + 144 = 360.
        float bottom = rowCount * 72.0f + 144.0f;
        RectF rectF = renderer.tempRect;
        Typeface font = renderer.extraBoldTypeface;
        // The white card reaches 14 units below the last row. The blue band is drawn rounded, then
        // the plain rectangle from 100 to 144 squares off its lower corners so only its top stays
        // rounded.
        rectF.set(0.0f, 0.0f, width, bottom + 14.0f);
        canvas.drawRoundRect(rectF, 22.0f, 22.0f, renderer.fillPaint(SlideRenderer.WHITE_BACKGROUND));
        rectF.set(0.0f, 0.0f, width, 144.0f);
        canvas.drawRoundRect(rectF, 22.0f, 22.0f, renderer.fillPaint(SlideRenderer.PRIMARY_BLUE));
        canvas.drawRect(0.0f, 100.0f, width, 144.0f, renderer.fillPaint(SlideRenderer.PRIMARY_BLUE));
        for (int h = 0; h < headers.size(); h++) {
            String text = String.valueOf(headers.get(h));
            float colLeft = column(h + 1);
            float colWidth = column(h + 2) - colLeft;
            // The colour -1 is opaque white as an ARGB int, and the size starts at 36 with 20
            // units of padding inside the column.
            BitmapInfo label = renderer.renderText(text, font, renderer.fitTextSize(font, text, 36.0f, colWidth - 20.0f), -1, 0);
            SlideRenderer.drawImage(canvas, label, colLeft + (colWidth - label.width) / 2.0f, (144.0f - label.height) / 2.0f);
        }
        // Rows beyond rowCount are not painted. If rows holds fewer lists, the card still keeps
        // space for rowCount rows.
        for (int r = 0; r < rowCount && r < rows.size(); r++) {
            List cells = (List) rows.get(r);
            float rowTop = 144.0f + r * 72.0f;
            // c stops before the last entry because that entry is only a right edge; any extra
            // cells are dropped.
            for (int c = 0; c < cells.size() && c < columns.size() - 1; c++) {
                String text = String.valueOf(cells.get(c));
                float colLeft = column(c);
                float colWidth = column(c + 1) - colLeft;
                BitmapInfo cell = renderer.renderText(text, font, renderer.fitTextSize(font, text, 32.0f, colWidth - 28.0f), SlideRenderer.BLACK_TEXT, 0);
                float x = c == 0 ? colLeft + 24.0f : colLeft + (colWidth - cell.width) / 2.0f;
                SlideRenderer.drawImage(canvas, cell, x, rowTop + (72.0f - cell.height) / 2.0f);
            }
            // Each row's 2-unit line straddles its lower edge, from rowTop + 71 to rowTop + 73.
            canvas.drawRect(0.0f, rowTop + 71.0f, width, rowTop + 73.0f, renderer.fillPaint(strokeColor));
        }
        // Vertical lines go only at the inner edges, from the foot of the header band down to
        // bottom; the card's outer edges get none.
        for (int c = 1; c < columns.size() - 1; c++) {
            float x = column(c);
            canvas.drawRect(x - 1.0f, 144.0f, x + 1.0f, bottom, renderer.fillPaint(strokeColor));
        }
        return Unit.INSTANCE;
    }
}
