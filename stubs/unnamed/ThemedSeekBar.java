// Stands in for AppCompat's AppCompatSeekBar: a SeekBar that takes its thumb and tick marks from the seek bar
// style through SeekBarTickHelper and draws the ticks.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import online.belderio.blockstorymaker.R;

public class ThemedSeekBar extends SeekBar {
    private final SeekBarTickHelper helper;

    public ThemedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        helper = new SeekBarTickHelper(this);
        helper.loadFromAttributes(attrs, R.attr.seekBarStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        helper.drawTickMarks(canvas);
    }
}
