/*
 * Tints the button drawable of a CompoundButton, or the check mark of an AppCompatCheckedTextView,
 * and loads a compound button's drawable and tint from XML attributes. The tint list and mode are
 * applied only when their matching has flags are set. Each is applied to a mutated copy that is
 * then set back on the view. Each apply method casts the wrapped view, so it suits only its own
 * widget type.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CompoundButtonHelper {
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;
    public boolean pending;
    public final TextView view;

    public CompoundButtonHelper(TextView textView) {
        this.view = textView;
    }

    public void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.view;
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(compoundButton);
        // Nothing happens without a drawable or when neither tint flag is set.
        if (buttonDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // Mutating keeps the tint from reaching other drawables that share the same constant
            // state.
            Drawable mutated = buttonDrawable.mutate();
            if (this.hasButtonTint) {
                DrawableCompat.setTintList(mutated, this.buttonTintList);
            }
            if (this.hasButtonTintMode) {
                DrawableCompat.setTintMode(mutated, this.buttonTintMode);
            }
            // A stateful tint needs the view's current state to pick the right color at once.
            if (mutated.isStateful()) {
                mutated.setState(this.view.getDrawableState());
            }
            compoundButton.setButtonDrawable(mutated);
        }
    }

    public void applyCheckMarkTint() {
        AppCompatCheckedTextView appCompatCheckedTextView = (AppCompatCheckedTextView) this.view;
        Drawable checkMarkDrawable = appCompatCheckedTextView.getCheckMarkDrawable();
        // The same rules apply here as for the button drawable.
        if (checkMarkDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            Drawable mutated = checkMarkDrawable.mutate();
            if (this.hasButtonTint) {
                DrawableCompat.setTintList(mutated, this.buttonTintList);
            }
            if (this.hasButtonTintMode) {
                DrawableCompat.setTintMode(mutated, this.buttonTintMode);
            }
            if (mutated.isStateful()) {
                mutated.setState(appCompatCheckedTextView.getDrawableState());
            }
            appCompatCheckedTextView.setCheckMarkDrawable(mutated);
        }
    }

    public void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        int resourceId;
        CompoundButton compoundButton = (CompoundButton) this.view;
        Context context = compoundButton.getContext();
        int[] styleable = AttrStyleables.COMPOUND_BUTTON_ATTRS;
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attributeSet, styleable, defStyleAttr);
        TypedArray typedArray = attributes.typedArray;
        StudioUtil.saveAttributeDataForStyleable(compoundButton, compoundButton.getContext(), styleable, attributeSet, attributes.typedArray, defStyleAttr);
        try {
            // The second drawable attribute is used when the first is missing or can't be loaded
            boolean buttonDrawableSet = false;
            // A resource id of 0 counts as unset.
            if (typedArray.hasValue(1) && (resourceId = typedArray.getResourceId(1, 0)) != 0) {
                try {
                    compoundButton.setButtonDrawable(CoroutineUtils.getDrawable(compoundButton.getContext(), resourceId));
                    // Set only after success, so a NotFoundException leaves it false and index 0
                    // is tried next.
                    buttonDrawableSet = true;
                } catch (Resources.NotFoundException unused) {
                }
            }
            if (!buttonDrawableSet && typedArray.hasValue(0)) {
                int fallbackResourceId = typedArray.getResourceId(0, 0);
                if (fallbackResourceId != 0) {
                    compoundButton.setButtonDrawable(CoroutineUtils.getDrawable(compoundButton.getContext(), fallbackResourceId));
                }
            }
            if (typedArray.hasValue(2)) {
                // Index 2 holds the tint list and index 3 the tint mode; the mode is read with -1
                // as its default and converted with a null fallback.
                CompoundButtonTint.setButtonTintList(compoundButton, attributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                CompoundButtonTint.setButtonTintMode(compoundButton, PorterDuffUtils.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            // Placed in finally so it runs even when loading a drawable throws.
            attributes.recycle();
        }
    }
}
