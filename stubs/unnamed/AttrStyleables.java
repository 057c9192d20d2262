// Stands in for AppCompat's R.styleable arrays that its helpers read (the index of each attribute is its place).
package unnamed;

import online.belderio.blockstorymaker.R;

public final class AttrStyleables {
    private AttrStyleables() {
    }

    /** AppCompatSeekBar: 0 thumb, 1 tickMark, 2 tickMarkTint, 3 tickMarkTintMode. */
    public static final int[] SEEK_BAR_ATTRS = {android.R.attr.thumb, android.R.attr.tickMark, android.R.attr.tickMarkTint,
            android.R.attr.tickMarkTintMode};

    /** AppCompatTextView: only 14, emojiCompatEnabled, is read; the slots before it hold no attribute. */
    public static final int[] TEXT_VIEW_ATTRS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.attr.emojiCompatEnabled};

    /** AppCompat CompoundButton: 0 button, 1 buttonCompat, 2 buttonTint, 3 buttonTintMode. */
    public static final int[] COMPOUND_BUTTON_ATTRS = {android.R.attr.button, R.attr.buttonCompat, android.R.attr.buttonTint,
            android.R.attr.buttonTintMode};
}
