/*
 * Builds the app's dark-themed Android interface in code: text, buttons, chips, cards, rows,
 * columns, grids, headers, footers, dialogs and whole screens. All sizes are given in dp and
 * converted through the activity's display density. Leaf builders (createTextView, createShape,
 * createRippleDrawable) are composed by mid-level ones (createButton, createCard, createRow,
 * createColumnLayout). These in turn feed createHeader, createBackHeader and createCardWithFooter,
 * whose results go to createScreen, which installs everything as the activity content and sets the
 * status bar color. The typefaces are loaded once in the constructor and shared by every builder;
 * static helpers take the factory explicitly and use bits of a mask argument to swap in a fixed
 * value.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SlidingWindowKt;
import kotlin.jvm.functions.Function1;

import online.belderio.blockstorymaker.R;

/**
 * Holds one activity and values derived from it once; every view built here uses that activity as
 * its context.
 */
public final class ScreenFactory {
    public final Activity activity;
    /**
     * Pixels per dp for the activity's display, read once here; toPx, createShape and
     * createRippleDrawable all scale by it, so a later density change is not picked up.
     */
    public final float density;
    /**
     * Fonts come from assets with fallbacks; semi-bold falls back to the same bold default if
     * neither of its assets loads.
     */
    public final Typeface boldTypeface;
    public final Typeface semiBoldTypeface;
    public final Typeface regularTypeface;

    public ScreenFactory(Activity activity) {
        this.activity = activity;
        this.density = this.activity.getResources().getDisplayMetrics().density;
        Typeface defaultBoldTypeface = Typeface.DEFAULT_BOLD;
        // Each list is tried in order by loadFont: if Sora-Bold.ttf is absent but
        // Montserrat-Bold.ttf loads, the latter is used, and if neither loads
        // Typeface.DEFAULT_BOLD is kept.
        this.boldTypeface = this.loadFont(new String[]{"Sora-Bold.ttf", "Montserrat-Bold.ttf"}, defaultBoldTypeface);
        this.semiBoldTypeface = this.loadFont(new String[]{"Sora-SemiBold.ttf", "Montserrat-SemiBold.ttf"}, defaultBoldTypeface);
        Typeface defaultTypeface = Typeface.DEFAULT;
        this.regularTypeface = this.loadFont(new String[]{"Sora-Regular.ttf"}, defaultTypeface);
        Typeface defaultMonoTypeface = Typeface.MONOSPACE;
        this.loadFont(new String[]{"IBMPlexMono-Medium.ttf"}, defaultMonoTypeface);
    }

    /**
     * Bit 4 of mask drops the bottom view: mask 4 passes null, so createScreen adds no footer and
     * registers no layout listener for it; a mask without that bit keeps bottomView. No overlay is
     * ever passed.
     */
    public static ScrollView createScrollScreen(ScreenFactory screenFactory, LinearLayout topView, LinearLayout content, LinearLayout bottomView, int mask) {
        return screenFactory.createScreen(topView, content, (mask & 4) != 0 ? null : bottomView, null);
    }

    /**
     * Mask 8 lacks bit 4, so createStyledText keeps the given color instead of its substitute.
     */
    public static TextView createBodyText(ScreenFactory screenFactory, String text) {
        return screenFactory.createStyledText(screenFactory, text, 12.5f, -6839379, 8);
    }

    /**
     * Bit 4 of mask replaces the color argument with a fixed text color; size is in sp, the unit
     * setTextSize(float) uses, and the regular typeface is always applied.
     */
    public static TextView createStyledText(ScreenFactory screenFactory, CharSequence charSequence, float size, int color, int mask) {
        return screenFactory.createTextView(charSequence, size, (mask & 4) != 0 ? -2104088 : color, screenFactory.regularTypeface);
    }

    /**
     * Always requests the lighter ripple (darkRipple false); cornerRadius is in dp.
     */
    public static RippleDrawable createRipple(ScreenFactory screenFactory, GradientDrawable gradientDrawable, float cornerRadius) {
        return screenFactory.createRippleDrawable(gradientDrawable, cornerRadius, false);
    }

    /**
     * Bit 4 of mask removes the outline by passing stroke color 0, which createShape skips: mask
     * 12 (bit 4 set) gives a plain fill, while mask 8 keeps strokeColor at 1dp width.
     */
    public static GradientDrawable createRoundedBackground(ScreenFactory screenFactory, int color, float cornerRadius, int strokeColor, int mask) {
        return screenFactory.createShape(color, cornerRadius, (mask & 4) != 0 ? 0 : strokeColor, 1.0f);
    }

    /**
     * Builds the top bar: logo, bold title and tag in one row, a weighted spacer taking the
     * leftover width, then a divider beneath, all in a column with the bar background.
     */
    public static LinearLayout createHeader(ScreenFactory screenFactory) {
        Activity activity = screenFactory.activity;

        MaxWidthFrame header = new MaxWidthFrame(activity, screenFactory.toPx(560));

        ImageView logoView = new ImageView(activity);
        logoView.setImageResource(R.drawable.logo);

        int logoSize = screenFactory.toPx(30);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        logoParams.rightMargin = screenFactory.toPx(10);
        logoView.setLayoutParams(logoParams);

        TextView titleView = screenFactory.createTextView("BLOCK STORY", 17.0f, -1, screenFactory.boldTypeface);
        titleView.setIncludeFontPadding(false);

        TextView tagView = screenFactory.createTag("Maker");

        View spacerView = new View(activity);
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));

        // The trailing null is skipped by createRow, and margin 0 adds no gap, so spacing comes
        // only from the logo's right margin and the tag's left margin set above.
        LinearLayout rowLayout = screenFactory.createRow(new View[]{logoView, titleView, tagView, spacerView, null}, 0);

        int padH = screenFactory.toPx(16);
        int padV = screenFactory.toPx(10);
        rowLayout.setPadding(padH, padV, padH, padV);

        header.addView(rowLayout);

        LinearLayout column = screenFactory.createColumnLayout(new View[]{header, screenFactory.createDivider()}, 0, 0);
        column.setBackgroundColor(-16118512);

        return column;
    }


    /**
     * Bit 2 of mask forces zero spacing: mask 2 ignores spacing, mask 0 passes it through as the
     * gap between stacked views.
     */
    public static LinearLayout createColumn(ScreenFactory screenFactory, View[] viewArray, int spacing, int mask) {
        return screenFactory.createColumnLayout(viewArray, (mask & 2) != 0 ? 0 : spacing, 0);
    }

    /**
     * Width 0 with weight 1 makes siblings share the leftover row width equally, and height wraps
     * content. Any layout params the view already had are replaced.
     */
    public static void setWeightedWidth(ScreenFactory screenFactory, View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * Upper-casing with Locale.ROOT keeps the label text independent of the device language.
     */
    public static TextView createLabel(ScreenFactory screenFactory, String text) {
        TextView labelTextView;
        String upperCaseText = text.toUpperCase(Locale.ROOT);
        labelTextView = screenFactory.createTextView(upperCaseText, 11.0f, -2051263, screenFactory.semiBoldTypeface);
        labelTextView.setLetterSpacing(0.09f);
        return labelTextView;
    }

    /**
     * Delegates to createChip, which tints both background and outline from the same text color.
     */
    public static TextView createHint(ScreenFactory screenFactory, String text) {
        return screenFactory.createChip(-1739917, text);
    }

    /**
     * Lays views out horizontally, vertically centered, skipping nulls. A view's
     * existing LinearLayout params are reused, so preset sizes, margins and weights survive;
     * otherwise it wraps content. Baseline alignment is off so children of mixed height are not
     * shifted to line up their text.
     */
    public final LinearLayout createRow(View[] viewArray, int horizontalMargin) {
        LinearLayout rowLayout = new LinearLayout(this.activity);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setBaselineAligned(false);

        boolean isFirstElement = true;

        for (View view : viewArray) {
            if (view == null) continue;

            LinearLayout.LayoutParams params;
            ViewGroup.LayoutParams existingParams = view.getLayoutParams();

            if (existingParams instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) existingParams;
            } else {
                params = null;
            }

            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The gap is added to the view's existing left margin rather than assigned; it applies
            // to every non-null view after the first one actually added. The params object belongs
            // to the view, so passing the same view through createRow twice adds the gap twice.
            if (!isFirstElement) {
                params.leftMargin += this.toPx(horizontalMargin);
            }

            rowLayout.addView(view, params);
            isFirstElement = false;
        }

        return rowLayout;
    }


    /**
     * Wraps scrollContent in a ScrollView that fills the height left between the optional top,
     * bottom and overlay views. It installs the whole column as the activity content and returns
     * the ScrollView so callers can scroll it. fillViewport lets short content stretch to the
     * viewport height; over-scrolling is turned off.
     */
    public final ScrollView createScreen(View topView, LinearLayout scrollContent, View bottomView, LinearLayout overlayView) {
        Activity activity = this.activity;
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(-15723496);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        MaxWidthFrame widthFrame = new MaxWidthFrame(activity, this.toPx(560));
        widthFrame.addView(scrollContent);
        scrollView.addView(widthFrame);

        LinearLayout containerLayout = new LinearLayout(this.activity);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        // The column background and the status bar use the same choice: one color when a top bar
        // is present, the page color otherwise, so the bar area matches what sits beneath it.
        int statusBarColor = topView == null ? -15723496 : -16118512;
        containerLayout.setBackgroundColor(statusBarColor);

        this.activity.getWindow().setStatusBarColor(topView != null ? -16118512 : -15723496);

        if (topView != null) {
            containerLayout.addView(topView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Height 0 with weight 1 gives the scroll area all the height not taken by the top, bottom
        // and overlay views.
        containerLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        if (bottomView != null) {
            containerLayout.addView(bottomView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (overlayView != null) {
            containerLayout.addView(overlayView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The listener is attached only when a bottom or overlay view exists; it receives this
        // factory and just the non-null views.
        List<View> footerViews = ArraysKt.filterNotNull(new View[]{bottomView, overlayView});
        if (!footerViews.isEmpty()) {
            containerLayout.addOnLayoutChangeListener(new FooterLayoutListener(this, footerViews));
        }

        // setupRoot runs on the container only after it has become the content view.
        this.activity.setContentView(containerLayout);
        CoroutineUtils.setupRoot(containerLayout);

        return scrollView;
    }


    /**
     * Dark fill, light text, visible outline and semi-bold type; mask 8 in createButton keeps the
     * stroke.
     */
    public final TextView createDarkButton(String buttonText, Callback callback) {
        return this.createButton(buttonText, -15328479, -2104088, -13418420, this.semiBoldTypeface, callback);
    }

    /**
     * Builds a card whose first row is an optional square badge showing leftText and an
     * upper-cased label from rightText, followed by the extra views stacked 10dp apart. An empty
     * leftText leaves the badge null, so createRow skips it.
     */
    public final LinearLayout createBadgedRow(String leftText, String rightText, View ...viewArray) {
        TextView badgeTextView = null;

        if (leftText.length() > 0) {
            badgeTextView = this.createTextView(leftText, 11.0f, -16118512, this.semiBoldTypeface);
            badgeTextView.setGravity(Gravity.CENTER);
            // Mask 12 has bit 4 set, so the badge has no outline.
            badgeTextView.setBackground(this.createRoundedBackground(this, -2051263, 6.0f, 0, 12));
            badgeTextView.setIncludeFontPadding(false);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(this.toPx(20), this.toPx(20));
            badgeParams.rightMargin = this.toPx(9);
            badgeTextView.setLayoutParams(badgeParams);
        }

        ArrayList<View> viewList = new ArrayList<View>();

        LinearLayout headerRow = this.createRow(new View[]{badgeTextView, ScreenFactory.createLabel(this, rightText)}, 0);

        viewList.add(headerRow);

        for (View view : viewArray) {
            viewList.add(view);
        }

        return this.createCard(viewList.toArray(new View[0]), 10);
    }

    /**
     * Base text builder: size in sp, with a 1.14 line-spacing multiplier. createButton and
     * createOptionButton build their TextView directly and so do not get this spacing.
     */
    public final TextView createTextView(CharSequence charSequence, float textSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(this.activity);
        textView.setText(charSequence);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(typeface);
        textView.setLineSpacing(0.0f, 1.14f);
        return textView;
    }

    /**
     * The mask is an opaque shape with the same corner radius, which limits the ripple to the
     * rounded bounds of the content drawable; cornerRadius is in dp and scaled by density.
     * createButton selects the darker tint only for the accent fill.
     */
    public final RippleDrawable createRippleDrawable(GradientDrawable gradientDrawable, float cornerRadius, boolean darkRipple) {
        int rippleColor = darkRipple ? 0x33000000 : 0x26FFFFFF;
        ColorStateList colorStateList = ColorStateList.valueOf(rippleColor);
        GradientDrawable maskDrawable = new GradientDrawable();
        maskDrawable.setColor(-1);
        maskDrawable.setCornerRadius(cornerRadius * this.density);
        return new RippleDrawable(colorStateList, gradientDrawable, maskDrawable);
    }

    /**
     * Same structure as createHeader, but with a 40dp back icon before the title. The 20dp corner
     * radius on a 40dp box makes the icon's background and ripple circular.
     */
    public final LinearLayout createBackHeader(String titleText, Callback callback) {
        GradientDrawable backgroundDrawable;
        ImageView backImageView = this.createIcon(-2104088, 24, "back");
        backImageView.setPadding(this.toPx(4), this.toPx(4), this.toPx(4), this.toPx(4));

        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(this.toPx(40), this.toPx(40));
        backParams.rightMargin = this.toPx(6);
        backImageView.setLayoutParams(backParams);

        // Fill 0 is fully transparent and mask 12 drops the outline, so only the ripple shows on
        // press.
        backgroundDrawable = this.createRoundedBackground(this, 0, 20.0f, 0, 12);
        backImageView.setBackground(this.createRippleDrawable(backgroundDrawable, 20.0f, false));

        backImageView.setContentDescription("back");
        backImageView.setClickable(true);
        backImageView.setOnClickListener(new CallbackClickListener(2, callback));

        TextView titleTextView = this.createTextView(titleText, 17.0f, -1, this.boldTypeface);
        LinearLayout headerLayout = this.createRow(new View[]{backImageView, titleTextView}, 0);
        headerLayout.setPadding(this.toPx(8), this.toPx(5), this.toPx(16), this.toPx(5));

        MaxWidthFrame parentLayout = new MaxWidthFrame(this.activity, this.toPx(560));
        parentLayout.addView(headerLayout);

        LinearLayout finalLayout = this.createColumnLayout(new View[]{parentLayout, this.createDivider()}, 0, 0);
        finalLayout.setBackgroundColor(-16118512);

        return finalLayout;
    }

    /**
     * Small upper-cased pill whose left margin is assigned here; createRow adds to that margin
     * instead of overwriting it.
     */
    public final TextView createTag(String text) {
        String tagText = text.toUpperCase(Locale.ROOT);
        TextView tagView = createTextView(tagText, 9.5f, -16118512, this.semiBoldTypeface);
        tagView.setLetterSpacing(0.06f);

        GradientDrawable background = this.createRoundedBackground(this, -2051263, 4.0f, 0, 12);
        tagView.setBackground(background);
        tagView.setPadding(this.toPx(6), this.toPx(2), this.toPx(6), this.toPx(2));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = this.toPx(8);
        tagView.setLayoutParams(params);

        return tagView;
    }

    /**
     * cornerRadius is in dp, and a strokeColor of 0 means no outline at all. Stroke width is
     * scaled and floored to at least 1px: 1.5dp at density 0.5 gives (int)0.75 = 0, which is
     * raised to 1.
     */
    public final GradientDrawable createShape(int fillColor, float cornerRadius, int strokeColor, float strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(cornerRadius * this.density);
        if (strokeColor != 0) {
            gradientDrawable.setStroke(Math.max(1, (int)(strokeWidth * this.density)), strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Builds a tappable, centered label at least 50dp high. The background is a rounded shape
     * whose outline is kept (mask 8), wrapped in a ripple. The darker ripple is chosen only when
     * the fill equals the accent color that createAccentButton passes.
     */
    public final TextView createButton(String text, int backgroundColor, int textColor, int strokeColor, Typeface typeface, Callback callback) {
        TextView button = new TextView(this.activity);
        button.setText(text);
        button.setTextSize(15.5f);
        button.setTextColor(textColor);
        button.setTypeface(typeface);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(this.toPx(50));
        button.setPadding(this.toPx(14), this.toPx(8), this.toPx(14), this.toPx(8));
        GradientDrawable background = this.createRoundedBackground(this, backgroundColor, 12.0f, strokeColor, 8);
        boolean useDarkRipple = backgroundColor == -340971;
        button.setBackground(this.createRippleDrawable(background, 12.0f, useDarkRipple));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new CallbackClickListener(1, callback));
        return button;
    }

    /**
     * Stacks views with the given gap inside a padded, rounded, outlined surface; mask 8 keeps the
     * outline.
     */
    public final LinearLayout createCard(View[] viewArray, int spacing) {
        LinearLayout column = this.createColumnLayout(viewArray, spacing, 0);
        column.setPadding(this.toPx(16), this.toPx(14), this.toPx(16), this.toPx(16));
        column.setBackground(this.createRoundedBackground(this, -15525600, 14.0f, -14538190, 8));
        return column;
    }

    /**
     * Expects Pair elements whose first is the option value and second its label, both cast
     * to String; any other element type fails with ClassCastException. Each option becomes an
     * equal-width button in one row with 8dp gaps, and the one whose value matches selectedValue
     * is highlighted. Each button's callback carries its own value for onSelectionListener.
     */
    public final LinearLayout createOptionList(List optionsList, String selectedValue, String contentDescPrefix, Function1 onSelectionListener) {
        ArrayList<View> buttons = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(optionsList, 10));
        for (Pair option : (List<Pair>)optionsList) {
            String optionValue = (String)option.getFirst();
            String optionLabel = (String)option.getSecond();
            boolean isSelected = FilmHelpers.equal(optionValue, selectedValue);
            // Joins prefix and label with a space: prefix "Speed" and label "Fast" give "Speed
            // Fast".
            String contentDescription = contentDescPrefix + " " + optionLabel;

            TextView optionButton = createOptionButton(optionLabel, isSelected, contentDescription, new UpdateTask(onSelectionListener, 7, optionValue));
            optionButton.setGravity(Gravity.CENTER);
            ScreenFactory.setWeightedWidth(this, optionButton);

            buttons.add(optionButton);
        }

        return this.createRow(buttons.toArray(new View[0]), 8);
    }

    /**
     * The selected flag sets text color, typeface and background: selected buttons get a 1.5dp
     * accent outline via createShape, unselected ones the 1dp outline from createRoundedBackground
     * with mask 8. The state is fixed at creation, so showing a new selection means rebuilding the
     * button.
     */
    public final TextView createOptionButton(String text, boolean selected, String contentDescription, Callback callback) {
        TextView textView = new TextView(this.activity);
        textView.setText(text);
        textView.setTextSize(14.0f);
        textView.setTextColor(selected ? -2051263 : -2104088);
        textView.setTypeface(selected ? this.semiBoldTypeface : this.regularTypeface);
        textView.setMinHeight(this.toPx(46));
        textView.setPadding(this.toPx(12), this.toPx(8), this.toPx(12), this.toPx(8));

        GradientDrawable background;
        if (selected) {
            background = createShape(585151297, 10.0f, -2051263, 1.5f);
        } else {
            background = createRoundedBackground(this, -14998998, 10.0f, -14538190, 8);
        }

        textView.setBackground(createRippleDrawable(background, 10.0f, false));
        textView.setContentDescription(contentDescription);
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setOnClickListener(new CallbackClickListener(3, callback));

        return textView;
    }

    /**
     * Vertical counterpart of createRow: nulls are skipped, existing LinearLayout params are
     * reused, and new params fill the width and wrap the height. padding is in dp on all four
     * sides. spacing is added to the top margin of every view after the first, so it acts
     * as the vertical gap.
     */
    public final LinearLayout createColumnLayout(View[] viewArray, int spacing, int padding) {
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(this.toPx(padding), this.toPx(padding), this.toPx(padding), this.toPx(padding));

        boolean isFirst = true;

        for (View view : viewArray) {
            ViewGroup.LayoutParams params;

            if (view == null) continue;

            if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) view.getLayoutParams();
            } else {
                params = null;
            }

            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (!isFirst) {
                ((LinearLayout.LayoutParams)params).topMargin += this.toPx(spacing);
            }

            layout.addView(view, params);

            isFirst = false;
        }

        return layout;
    }



    /**
     * Semi-bold button with its own fill, text and outline colors.
     */
    public final TextView createPrimaryButton(String buttonLabel, Callback clickListener) {
        return this.createButton(buttonLabel, -14412263, -1465437, -10867922, this.semiBoldTypeface, clickListener);
    }

    /**
     * Only builds the dialog; the caller must call show(). Content sits in a rounded, outlined
     * ScrollView, so tall content scrolls inside the dialog.
     */
    public final Dialog createDialog(LinearLayout dialogContentLayout) {
        Dialog dialog = new Dialog(this.activity);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ScrollView scrollViewWrapper = new ScrollView(this.activity);
        GradientDrawable backgroundDrawable = this.createRoundedBackground(this, -15525600, 16.0f, -13418420, 8);
        scrollViewWrapper.setBackground(backgroundDrawable);
        // Clipping to the rounded background's outline keeps children from drawing over the
        // corners.
        scrollViewWrapper.setClipToOutline(true);
        scrollViewWrapper.addView(dialogContentLayout);

        dialog.setContentView(scrollViewWrapper);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // A transparent window background lets the rounded corners show in place of the
            // default dialog frame.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        Window window = dialog.getWindow();
        if (window != null) {
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int maxDialogWidth = this.toPx(560);
            // Width is 92% of the smaller of the screen width and 560dp, and height wraps content.
            // On a 1080px screen at density 3, 560dp is 1680px, so the minimum is 1080; times 0.92
            // gives 993.6, truncated to 993.
            window.setLayout((int)((float)Math.min(screenWidth, maxDialogWidth) * 0.92f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Rounds half up for non-negative dp: 9dp at density 1.5 is 13.5 + 0.5 = 14px. 1dp at density
     * 0.25 gives 0.75, truncated to 0, which is why createDivider clamps to 1.
     */
    public final int toPx(int dp) {
        return (int)((float)dp * this.density + 0.5f);
    }


    /**
     * Tries each name under the assets fonts/ folder in order and returns the first that loads. A
     * missing or unreadable asset makes createFromAsset throw, and the loop moves on to the next
     * name. An empty list, or failure on every name, returns defaultFont.
     */
    public final Typeface loadFont(String[] fontPriorityList, Typeface defaultFont) {
        Typeface typeface;

        for (String fontName : fontPriorityList) {
            try {
                AssetManager assets = this.activity.getAssets();

                typeface = Typeface.createFromAsset(assets, "fonts/" + fontName);

                return typeface;
            } catch (Exception e) {
                continue;
            }
        }
        return defaultFont;
    }


    /**
     * Replaces the edit text's background with a two-state drawable: a 1.5dp accent outline while
     * focused and a 1dp neutral outline otherwise.
     */
    public final void styleEditText(EditText editText) {
        editText.setTextColor(-2104088);
        editText.setHintTextColor(-9734527);
        editText.setTypeface(this.regularTypeface);

        StateListDrawable backgroundState = new StateListDrawable();

        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the focused entry must be added first or it would never show.
        backgroundState.addState(new int[]{android.R.attr.state_focused},
                createShape(-14998998, 10.0f, -2051263, 1.5f));

        backgroundState.addState(new int[0],
                createRoundedBackground(this, -14998998, 10.0f, -13418420, 8));

        editText.setBackground(backgroundState);
        editText.setPadding(this.toPx(12), this.toPx(12), this.toPx(12), this.toPx(12));
    }

    /**
     * Builds a bottom bar: a divider, then mainText above a row of the non-null footer views
     * spaced 10dp apart, all on the bar background. Views without layout params get equal weighted
     * widths, while views with params keep them. With no footer views the row stays null, and
     * createColumnLayout skips it.
     */
    public final LinearLayout createCardWithFooter(TextView mainText, View ...viewArray) {
        List<View> viewList = ArraysKt.filterNotNull(viewArray);

        for (View item : viewList) {
            if (item.getLayoutParams() == null) {
                ScreenFactory.setWeightedWidth(this, item);
            }
        }

        View divider = this.createDivider();
        MaxWidthFrame outerFrame = new MaxWidthFrame(this.activity, this.toPx(560));

        LinearLayout footerRow = null;
        if (!viewList.isEmpty()) {
            footerRow = this.createRow(viewList.toArray(new View[0]), 10);
        }

        LinearLayout contentColumn = this.createColumnLayout(new View[]{mainText, footerRow}, 8, 0);
        contentColumn.setPadding(this.toPx(16), this.toPx(10), this.toPx(16), this.toPx(12));

        outerFrame.addView(contentColumn);

        LinearLayout rootLayout = this.createColumnLayout(new View[]{divider, outerFrame}, 0, 0);
        rootLayout.setBackgroundColor(-15328479);

        return rootLayout;
    }

    /**
     * Mask 12 omits the outline, and clipping to the outline keeps children inside the rounded
     * corners. cornerRadius is in dp; width and height go to SizedFrame unchanged.
     */
    public final SizedFrame createRoundedFrame(int width, int height, int bgColor, float cornerRadius) {
        SizedFrame frameLayout = new SizedFrame(this.activity, width, height);
        GradientDrawable background = this.createRoundedBackground(this, bgColor, cornerRadius, 0, 12);
        frameLayout.setBackground(background);
        frameLayout.setClipToOutline(true);
        return frameLayout;
    }

    /**
     * Splits viewList into rows of columns views each, then lays each row out with equal-weight
     * cells and spacing dp between cells and between rows. columns must be positive: 0 makes the
     * division below throw ArithmeticException.
     */
    public final LinearLayout createGrid(int columns, int spacing, List<? extends View> viewList) {
        LinearLayout gridContainer = new LinearLayout(this.activity);
        gridContainer.setOrientation(LinearLayout.VERTICAL);

        SlidingWindowKt.checkWindowSizeStep(columns, columns);

        int totalViews = viewList.size();
        int fullRows = totalViews / columns;
        // The row count rounds up: 7 views in 3 columns give 2 full rows plus 1, so capacity is 3.
        int extraViews = totalViews % columns == 0 ? 0 : 1;
        ArrayList<List<View>> rowViewsList = new ArrayList<>(fullRows + extraViews);

        // The rowStartIndex >= 0 check stops the loop if adding columns overflows int. For 7 views
        // and 3 columns the chunks are indices 0–2, 3–5 and 6.
        for (int rowStartIndex = 0; rowStartIndex >= 0 && rowStartIndex < totalViews; rowStartIndex += columns) {
            int viewsLeft = totalViews - rowStartIndex;
            int columnsInRow = columns <= viewsLeft ? columns : viewsLeft;
            ArrayList<View> rowViews = new ArrayList<>(columnsInRow);

            for (int colIndex = 0; colIndex < columnsInRow; colIndex++) {
                rowViews.add(viewList.get(colIndex + rowStartIndex));
            }

            rowViewsList.add(rowViews);
        }

        int rowIndex = 0;

        for (List<View> rowViews : rowViewsList) {
            if (rowIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            LinearLayout rowLayout = new LinearLayout(this.activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setBaselineAligned(false);

            // Iterates up to columns rather than the row's size, so a short last row is padded
            // with empty Views. In the 7-view case the last row has one real view and two blanks,
            // which keeps cell widths equal across rows.
            for (int colIndex = 0; colIndex < columns; colIndex++) {
                View cellView = (View) CollectionsKt.getOrNull(rowViews, colIndex);

                if (cellView == null) {
                    cellView = new View(this.activity);
                }

                // Width 0 with weight 1 and height MATCH_PARENT make cells share the row width
                // equally and stretch to the tallest cell in the row.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                if (colIndex > 0) {
                    cellParams.leftMargin = this.toPx(spacing);
                }

                rowLayout.addView(cellView, cellParams);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (rowIndex > 0) {
                rowParams.topMargin = this.toPx(spacing);
            }

            gridContainer.addView(rowLayout, rowParams);
            rowIndex++;
        }

        return gridContainer;
    }


    /**
     * The contentDescription argument goes to IconDrawable together with the color; the view
     * itself gets a square sizeDp box but no content description.
     */
    public final ImageView createIcon(int iconColor, int sizeDp, String contentDescription) {
        ImageView imageView = new ImageView(this.activity);

        IconDrawable iconDrawable = new IconDrawable(contentDescription, iconColor);
        imageView.setImageDrawable(iconDrawable);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.toPx(sizeDp), this.toPx(sizeDp));
        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * Full-width line at least 1px high, even where 1dp rounds to 0px on low-density screens.
     */
    public final View createDivider() {
        View dividerView = new View(this.activity);
        dividerView.setBackgroundColor(-14538190);

        int dividerHeight = Math.max(1, this.toPx(1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

        dividerView.setLayoutParams(params);
        return dividerView;
    }

    /**
     * The text keeps textColor (mask 8). Fill and outline reuse textColor's RGB with its alpha
     * replaced: 0x1F for the fill and 0x66 for the outline, so the outline is more opaque than the
     * fill; mask 8 keeps the 1dp outline.
     */
    public final TextView createChip(int textColor, String text) {
        TextView chipText = ScreenFactory.createStyledText(this, text, 13.5f, textColor, 8);

        int rgb = textColor & 0xFFFFFF;
        GradientDrawable chipBackground = this.createRoundedBackground(
                this,
                0x1F000000 | rgb,
                10.0f,
                rgb | 0x66000000,
                8
        );

        chipText.setBackground(chipBackground);
        chipText.setPadding(
                this.toPx(12),
                this.toPx(10),
                this.toPx(12),
                this.toPx(10)
        );

        return chipText;

    }

    /**
     * Stroke 0 makes createShape draw no outline; this fill is the one for which createButton
     * picks the darker ripple.
     */
    public final TextView createAccentButton(String buttonText, Callback clickListener) {
        return createButton(buttonText, -340971, -16118512, 0x0, boldTypeface, clickListener);
    }

}
