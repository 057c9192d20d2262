/*
 * Adds themed thumb and tick-mark drawing to a ThemedSeekBar. loadFromAttributes reads the thumb,
 * the tick drawable and its tint from the seek bar style, applyTickTint mutates and tints the tick
 * drawable, and drawTickMarks paints one tick per step across the padded width. The tick drawable
 * and the tint fields are shared state, and a tint is applied only when its has-flag is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import online.belderio.blockstorymaker.R;

public final class SeekBarTickHelper extends ProgressBarHelper {

    public final ThemedSeekBar seekBar;
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    /**
     * These flags record whether the style set a tint, so a missing attribute leaves the
     * drawable's own tint alone instead of clearing it.
     */
    public boolean hasTickTintList = false;
    public boolean hasTickTintMode = false;
    public Drawable tickMark;

    public SeekBarTickHelper(ThemedSeekBar view) {
        super(view);
        this.seekBar = view;
    }

    @Override // unnamed.ProgressBarHelper
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, R.attr.seekBarStyle);
        Context context = this.seekBar.getContext();
        int[] styleable = AttrStyleables.SEEK_BAR_ATTRS;
        StyledAttributes attributes = StyledAttributes.obtainStyledAttributes(context, attrs, styleable, R.attr.seekBarStyle);
        ThemedSeekBar seekBar = this.seekBar;
        UtilsUI.recordAttributes(seekBar, seekBar.getContext(), styleable, attrs, attributes.typedArray, R.attr.seekBarStyle);
        Drawable thumb = attributes.getDrawable(0);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable newTickMark = attributes.getDrawableOrNull(1);
        // The old tick drawable is detached before it is replaced, so it no longer invalidates
        // this seek bar.
        Drawable drawable = this.tickMark;
        if (drawable != null) {
            drawable.setCallback(null);
        }
        this.tickMark = newTickMark;
        if (newTickMark != null) {
            newTickMark.setCallback(seekBar);
            DrawableHelper.setLayoutDirection(newTickMark, seekBar.getLayoutDirection());
            if (newTickMark.isStateful()) {
                newTickMark.setState(seekBar.getDrawableState());
            }
            // This pass uses the tint fields already set; the call at the end reapplies the tint
            // after the style's tint values are parsed.
            applyTickTint();
        }
        seekBar.invalidate();
        TypedArray typedArray = attributes.typedArray;
        if (typedArray.hasValue(3)) {
            this.tickTintMode = PorterDuffUtils.parseTintMode(typedArray.getInt(3, -1), this.tickTintMode);
            this.hasTickTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tickTintList = attributes.getColorStateList(2);
            this.hasTickTintList = true;
        }
        attributes.recycle();
        applyTickTint();
    }

    public final void applyTickTint() {
        Drawable drawable = this.tickMark;
        if (drawable == null) {
            return;
        }
        if (this.hasTickTintList || this.hasTickTintMode) {
            // mutate gives the drawable its own state, so tinting does not change other drawables
            // loaded from the same resource; the returned drawable replaces the field.
            Drawable wrappedDrawable = drawable.mutate();
            this.tickMark = wrappedDrawable;
            if (this.hasTickTintList) {
                DrawableTint.setTintList(wrappedDrawable, this.tickTintList);
            }
            if (this.hasTickTintMode) {
                DrawableTint.setTintMode(this.tickMark, this.tickTintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            ThemedSeekBar seekBar = this.seekBar;
            int max = seekBar.getMax();
            // With max at 0 or 1, no ticks are drawn.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                // The bounds centre the drawable on the origin: an 8 by 8 drawable gets -4,-4 to
                // 4,4, and a negative intrinsic size falls back to a half size of 1.
                int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                int halfHeight = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
                this.tickMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                // Example: width 300, padding 10 on each side and max 4 give 280 / 4 = 70, so five
                // ticks are drawn at 0, 70, 140, 210 and 280 past the left padding, on the
                // vertical centre.
                float width = (float) ((seekBar.getWidth() - seekBar.getPaddingLeft()) - seekBar.getPaddingRight()) / max;
                int save = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int tick = 0; tick <= max; tick++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }
}
