/*
 * Turns a JSON caption description into a sorted list of timed caption events and paints whichever
 * are active at a given time onto a bitmap. The constructor resolves each named style once: font,
 * size, colors, outline, shadow, side margin and optional box. It scales every source-unit
 * measurement by the ratio of output width to source width and gives each event back-to-back word
 * timings. draw lays each active event out into one or more centered rows. It then paints box,
 * shadow, outline, fill and karaoke sweep in that order, using three Paint fields that it
 * reconfigures for each event. renderKey walks the same list with the same activity test, adding
 * pop and karaoke progress.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptionTrack {

    public final int width;
    public final int height;
    /**
     * Factor from source units to output pixels: output width divided by the captions' "w", which
     * defaults to width and so gives 1 when absent. With width 1080 and "w" 1920 it is 0.5625. A
     * "w" of 0 or less is clamped to 1, which makes scale equal to width.
     */
    public final float scale;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint boxPaint;
    public final List events;

    public CaptionTrack(Context context, int width, int height, JSONObject captions) {
        // Any Throwable is rethrown unchanged through sneakyThrow, so construction fails as a
        // whole rather than skipping the bad entry. This includes the JSONException that
        // getJSONObject or getDouble throws when a required field such as an event's "s" or "e" is
        // missing or wrongly typed.
        try {
            this.width = width;
            this.height = height;
            this.scale = (float) width / Math.max(1, captions.optInt("w", width));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint.Align align = Paint.Align.LEFT;
            paint.setTextAlign(align);
            this.fillPaint = paint;
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeJoin(Paint.Join.ROUND);
            stroke.setTextAlign(align);
            this.strokePaint = stroke;
            this.boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Styles with the same font name and bold flag share one TextStyle, so each asset font
            // is loaded at most once per constructor call. styles maps each style name to the
            // resolved ShowStyle that events refer to.
            HashMap fontCache = new HashMap<>();
            HashMap styles = new HashMap<>();
            JSONObject styleObjects = captions.optJSONObject("styles");
            if (styleObjects != null) {
                Iterator<String> keys = styleObjects.keys();
                while (keys.hasNext()) {
                    String styleName = keys.next();
                    JSONObject styleJson = styleObjects.getJSONObject(styleName);
                    String font = styleJson.optString("font");
                    boolean bold = styleJson.optBoolean("bold");
                    String fontKey = font + "|" + bold;
                    Object cached = fontCache.get(fontKey);
                    if (cached == null) {
                        FontProvider fonts = FontProvider.INSTANCE;
                        Typeface typeface;
                        if (bold) {
                            typeface = (Typeface) FontProvider.bold.getValue();
                        } else {
                            typeface = (Typeface) FontProvider.regular.getValue();
                        }
                        switch (font) {
                            case "Impact": {
                                Typeface asset = null;
                                try {
                                    // A missing or unreadable asset file is swallowed and replaced
                                    // by Typeface.DEFAULT_BOLD, so a style never ends up without a
                                    // typeface. The TextStyle constants below stay the same either
                                    // way.
                                    asset = Typeface.createFromAsset(context.getAssets(), "fonts/".concat("Anton.ttf"));
                                } catch (Exception e) {
                                }
                                if (asset == null) {
                                    asset = Typeface.DEFAULT_BOLD;
                                }
                                cached = new TextStyle(asset, 0.755F, 0.827F, 1.25F);
                                break;
                            }
                            case "Arial": {
                                cached = new TextStyle(typeface, 0.895F, 0.81F, 1.0F);
                                break;
                            }
                            case "Arial Black": {
                                FontConfig fontConfig = fonts.loadHeavyFont(context);
                                Typeface heavy = fontConfig.typeface;
                                // The factor depends on whether loadHeavyFont reports that it
                                // substituted another typeface for the heavy font.
                                float widthFactor = fontConfig.substituted ? 1.05F : 1.24F;
                                cached = new TextStyle(heavy, 0.709F, 0.78F, widthFactor);
                                break;
                            }
                            case "Bangers": {
                                Typeface asset = null;
                                try {
                                    asset = Typeface.createFromAsset(context.getAssets(), "fonts/".concat("Bangers-Regular.ttf"));
                                } catch (Exception e) {
                                }
                                if (asset == null) {
                                    asset = Typeface.DEFAULT_BOLD;
                                }
                                cached = new TextStyle(asset, 0.569F, 0.797F, 1.0F);
                                break;
                            }
                            // Any other or missing font name uses the regular or bold typeface
                            // picked above.
                            default: {
                                cached = new TextStyle(typeface, 0.835F, 0.775F, 1.0F);
                                break;
                            }
                        }
                        fontCache.put(fontKey, cached);
                    }
                    TextStyle textStyle = (TextStyle) cached;
                    // Size, outline width, shadow offset and side margin are in source units and
                    // are multiplied by scale here, so all later layout works in output pixels.
                    // box is a fraction and is not scaled.
                    float size = (float) styleJson.optDouble("size", 80.0) * this.scale;
                    String fill = styleJson.optString("fill");
                    // Color.parseColor throws on strings it cannot parse. Each catch leaves the
                    // initial value in place, so a bad color never aborts the style.
                    int secondColor = -1;
                    int fillColor = -1;
                    try {
                        fillColor = Color.parseColor(fill);
                    } catch (Exception e) {
                    }
                    String second = styleJson.optString("second");
                    // An empty "second" means no second color and is stored as null. A present but
                    // unparseable one still becomes a non-null value.
                    if (second.length() <= 0) {
                        second = null;
                    }
                    Integer secondValue;
                    if (second != null) {
                        try {
                            secondColor = Color.parseColor(second);
                        } catch (Exception e) {
                        }
                        secondValue = secondColor;
                    } else {
                        secondValue = null;
                    }
                    String edge = styleJson.optString("edge");
                    int edgeColor = Color.BLACK;
                    try {
                        edgeColor = Color.parseColor(edge);
                    } catch (Exception e) {
                    }
                    float edgeWidth = (float) styleJson.optDouble("edge_w", 0.0) * this.scale;
                    float shadow = (float) styleJson.optDouble("shadow", 0.0) * this.scale;
                    float side = (float) styleJson.optDouble("side", 60.0) * this.scale;
                    // A null box, used when the key is absent, disables the background box. When
                    // present it is an opacity fraction, 0.75 if not numeric, that draw multiplies
                    // by 255.
                    Float box = styleJson.has("box") ? Float.valueOf((float) styleJson.optDouble("box", 0.75)) : null;
                    styles.put(styleName, new ShowStyle(textStyle, size, fillColor, secondValue, edgeColor, edgeWidth, shadow, side, box));
                }
            }
            ArrayList events = new ArrayList<>();
            JSONArray eventArray = captions.optJSONArray("events");
            if (eventArray != null) {
                int length = eventArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject eventJson = eventArray.getJSONObject(i);
                    // Events naming an unknown or missing style are dropped without error.
                    ShowStyle style = (ShowStyle) styles.get(eventJson.optString("st"));
                    if (style != null) {
                        double start = eventJson.getDouble("s");
                        ArrayList words = new ArrayList<>();
                        JSONArray wordArray = eventJson.optJSONArray("t");
                        if (wordArray != null) {
                            int wordCount = wordArray.length();
                            int j = 0;
                            // Words are laid back to back from the event start, and each word
                            // lasts its "kf" value in hundredths of a second. With s = 2.0 and kf
                            // values 50 and 30, the words span 2.0–2.5 and 2.5–2.8. A word without
                            // kf gets zero length.
                            double cursor = start;
                            while (j < wordCount) {
                                JSONObject wordJson = wordArray.getJSONObject(j);
                                double duration = wordJson.optInt("kf", 0) / 100.0;
                                String text = wordJson.optString("w");
                                String colorText = wordJson.optString("c");
                                if (colorText.length() <= 0) {
                                    colorText = null;
                                }
                                Integer color;
                                // A word color is recorded only when "c" is non-empty, and one
                                // that fails to parse becomes the style's fill color. null records
                                // that the word has no color of its own.
                                if (colorText != null) {
                                    int parsed = style.fillColor;
                                    try {
                                        parsed = Color.parseColor(colorText);
                                    } catch (Exception e) {
                                    }
                                    color = parsed;
                                } else {
                                    color = null;
                                }
                                float wordScale = (float) wordJson.optDouble("k", 1.0);
                                double wordEnd = cursor + duration;
                                words.add(new WordTiming(text, color, wordScale, cursor, wordEnd));
                                j++;
                                cursor = wordEnd;
                            }
                        }
                        JSONArray pop = eventJson.optJSONArray("pop");
                        double end = eventJson.getDouble("e");
                        int layer = eventJson.optInt("z");
                        // Missing x and y defaults are written in source units (divided by scale),
                        // so multiplying by scale gives an output-pixel center of width / 2 for x
                        // and 0.8 × height for y.
                        float x = (float) eventJson.optDouble("x", this.width / 2.0 / this.scale);
                        float centerX = x * this.scale;
                        // Example: height 1920 and scale 0.5625 give a default of about 2730.67
                        // source units, which scales back to 1536 pixels.
                        float centerY = (float) eventJson.optDouble("y", this.height * 0.8 / this.scale) * this.scale;
                        float blur = (float) eventJson.optDouble("blur", 0.0) * this.scale;
                        float alpha = (float) eventJson.optDouble("a", 1.0);
                        // "pop" is an optional pair of starting scale and milliseconds. Without it
                        // the event starts at full size and popDuration is 0, which disables the
                        // pop in both draw and renderKey. The milliseconds are divided by 1000 to
                        // match the seconds of s and e.
                        float popScale = pop != null ? (float) pop.optDouble(0, 1.0) : 1.0F;
                        double popMillis = pop != null ? pop.optDouble(1, 0.0) : 0.0;
                        events.add(new EventSpec(start, end, style, layer, centerX, centerY, words, blur, alpha, popScale, popMillis / 1000.0));
                    }
                }
            }
            // The resulting order also fixes the index that renderKey mixes in for each event.
            Function1[] selectors = {new CaptionKeyFn(0), new CaptionKeyFn(1)};
            this.events = CollectionsKt.sortedWith(events, ComparisonsKt.compareBy(selectors));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Draws every word of the laid-out rows with one paint, at the word's x plus offsetX and its
     * row's baseline plus offsetY, so baselines needs one entry per row. Text size is recomputed
     * per word from the style size, the font's size factor, the word's own scale and the pop
     * factor, matching the sizes used when the widths were measured.
     */
    public static final void drawWords(List rows, int opacity, Canvas canvas, float[] baselines, ShowStyle style, float popFactor,
            Paint paint, float offsetX, float offsetY, Function1 colorFn) {
        Iterator iterator = rows.iterator();
        int row = 0;
        while (iterator.hasNext()) {
            int nextRow = row + 1;
            for (WordRun wordRun : (List<WordRun>) iterator.next()) {
                WordTiming timing = wordRun.timing;
                paint.setTextSize(style.size * style.textStyle.sizeFactor * timing.scale * popFactor);
                paint.setColor(((Number) colorFn.invoke(wordRun)).intValue());
                // setColor also replaces the paint's alpha, so the event opacity has to be applied
                // after it.
                paint.setAlpha(opacity);
                canvas.drawText(wordRun.text, wordRun.x + offsetX, baselines[row] + offsetY, paint);
            }
            row = nextRow;
        }
    }

    /**
     * Width of words set on one line: the sum of their measured widths plus one space between each
     * pair. For widths 100 and 80 with a 20-pixel space it returns 200. Callers always pass
     * non-empty lists.
     */
    public static final float measureLinesWidth(float spaceWidth, List line) {
        Iterator iterator = line.iterator();
        double total = 0.0;
        while (iterator.hasNext()) {
            total += (double) ((WordRun) iterator.next()).width;
        }
        return spaceWidth * (line.size() - 1) + (float) total;
    }

    /**
     * Redraws the whole bitmap for a time in seconds, and the camera offsets shift every caption.
     * The paints are fields shared across events and calls, so each event sets what it needs
     * before drawing.
     */
    public final void draw(Bitmap bitmap, double time, float cameraOffsetX, float cameraOffsetY) {
        Canvas canvas = new Canvas(bitmap);
        // Clears every pixel to transparent so nothing from the previous frame remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.translate(cameraOffsetX, cameraOffsetY);
        ArrayList active = new ArrayList<>();
        Iterator iterator = this.events.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            EventSpec event = (EventSpec) next;
            // Start is inclusive and end exclusive, so an event ending at 3.0 is not drawn at 3.0.
            // renderKey uses the same window.
            if (time >= event.start && time < event.end) {
                active.add(next);
            }
        }
        // Active events are drawn in EventOrder order, each on top of the ones before it.
        for (EventSpec event : (List<EventSpec>) CollectionsKt.sortedWith(active, new EventOrder(0))) {
            ShowStyle style = event.style;
            TextStyle textStyle = style.textStyle;
            float size = style.size;
            float blur = event.blur;
            float centerX = event.x;
            double popDuration = event.popDuration;
            float popFactor = 1.0F;
            // During the first popDuration seconds the size factor rises linearly from popScale to
            // 1. With popScale 0.5, popDuration 0.2 and 0.05 seconds elapsed, it is 0.5 × 0.25 +
            // 0.5 = 0.625. From 0.2 seconds on it stays 1.
            if (popDuration > 0.0) {
                double elapsed = time - event.start;
                if (elapsed < popDuration) {
                    float popScale = event.popScale;
                    popFactor = (1.0F - popScale) * (float) (elapsed / popDuration) + popScale;
                }
            }
            int fillColor = style.fillColor;
            int edgeColor = style.edgeColor;
            float edgeWidth = style.edgeWidth;
            Float box = style.box;
            Typeface typeface = textStyle.typeface;
            // Row pitch is the style size times the pop factor, without the font size factor or
            // per-word scale, so rows stay evenly spaced even when single words are scaled.
            float lineHeight = size * popFactor;
            float scaleX = textStyle.scaleX;
            // Typeface and horizontal text scale are reset on the shared paints before anything is
            // measured, so no setting leaks from the previous event.
            Paint paint = this.fillPaint;
            paint.setTypeface(typeface);
            Paint stroke = this.strokePaint;
            stroke.setTypeface(typeface);
            paint.setTextScaleX(scaleX);
            stroke.setTextScaleX(scaleX);
            ArrayList words = new ArrayList<>();
            ArrayList timings = event.words;
            int timingCount = timings.size();
            int timingIndex = 0;
            while (timingIndex < timingCount) {
                Object next = timings.get(timingIndex);
                timingIndex++;
                WordTiming timing = (WordTiming) next;
                // A timing may hold several space-separated words. Each non-empty piece becomes
                // its own WordRun that keeps its timing, so lines can break between pieces while
                // color and karaoke still follow the timing. Repeated spaces give empty pieces,
                // which are dropped.
                for (String piece : (List<String>) StringsKt.split(timing.text, new String[]{" "}, false, 0)) {
                    if (piece.length() > 0) {
                        words.add(new WordRun(piece, timing));
                    }
                }
            }
            // An event whose text is empty or only spaces draws nothing, not even its box.
            if (words.isEmpty()) {
                continue;
            }
            paint.setTextSize(textStyle.sizeFactor * size * popFactor);
            // The gap between words is measured at the base size, independent of any word's own
            // scale.
            float spaceWidth = paint.measureText(" ");
            Iterator wordIterator = words.iterator();
            while (wordIterator.hasNext()) {
                WordRun wordRun = (WordRun) wordIterator.next();
                WordTiming timing = wordRun.timing;
                // Each word is measured at the size drawWords will use, so positions computed from
                // these widths line up with the drawn text.
                paint.setTextSize(textStyle.sizeFactor * size * timing.scale * popFactor);
                wordRun.width = paint.measureText(wordRun.text);
            }
            // Usable row width once the side margin is taken off both edges.
            float maxWidth = this.width - style.side * 2.0F;
            List rows;
            // One row is used when there is a single word or everything fits, so a lone word wider
            // than maxWidth still stays on one row.
            if (words.size() >= 2 && !(measureLinesWidth(spaceWidth, words) <= maxWidth)) {
                // Prefer the two-line split with the most even widths; otherwise wrap greedily.
                int wordCount = words.size();
                float bestDiff = Float.MAX_VALUE;
                rows = null;
                // Example with widths 300, 200 and 250, a 20-pixel space and maxWidth 500: the
                // total of 790 is too wide. Split 1 gives rows of 300 and 470 (difference 170),
                // and split 2 gives a first row of 520 and is rejected. The rows are therefore
                // [w1] and [w2, w3], both sublist views of words.
                for (int split = 1; split < wordCount; split++) {
                    List first = words.subList(0, split);
                    List second = words.subList(split, words.size());
                    float firstWidth = measureLinesWidth(spaceWidth, first);
                    float secondWidth = measureLinesWidth(spaceWidth, second);
                    if (!(firstWidth > maxWidth) && !(secondWidth > maxWidth)) {
                        float diff = firstWidth - secondWidth;
                        // The strict comparison keeps the earliest split on ties.
                        if (Math.abs(diff) < bestDiff) {
                            bestDiff = Math.abs(diff);
                            rows = CollectionsKt.listOf(new List[]{first, second});
                        }
                    }
                }
                // When no two-row split fits, each row takes words until the next one would push
                // it past maxWidth, which can give three or more rows.
                if (rows == null) {
                    ArrayList wrapped = new ArrayList<>();
                    ArrayList current = new ArrayList<>();
                    int count = words.size();
                    int wordIndex = 0;
                    while (wordIndex < count) {
                        Object next = words.get(wordIndex);
                        wordIndex++;
                        WordRun wordRun = (WordRun) next;
                        // The width check runs only for a non-empty row, so a word wider than
                        // maxWidth still starts its own row instead of being dropped.
                        if (!current.isEmpty()) {
                            ArrayList candidate = new ArrayList<>(current.size() + 1);
                            candidate.addAll(current);
                            candidate.add(wordRun);
                            if (measureLinesWidth(spaceWidth, candidate) > maxWidth) {
                                wrapped.add(current);
                                current = new ArrayList<>();
                            }
                        }
                        current.add(wordRun);
                    }
                    if (!current.isEmpty()) {
                        wrapped.add(current);
                    }
                    rows = wrapped;
                }
            } else {
                rows = StudioUtil.singletonListOf(words);
            }
            // Centers the block of rows vertically on the event's y. With y 1536, two rows and
            // lineHeight 45, top is 1491 and the rows span 1491 to 1581.
            float top = event.y - rows.size() * lineHeight / 2.0F;
            Path path = new Path();
            float[] baselines = new float[rows.size()];
            Iterator rowIterator = rows.iterator();
            int row = 0;
            while (rowIterator.hasNext()) {
                int nextRow = row + 1;
                List rowWords = (List) rowIterator.next();
                Iterator widthIterator = rowWords.iterator();
                double total = 0.0;
                while (widthIterator.hasNext()) {
                    total += (double) ((WordRun) widthIterator.next()).width;
                }
                // Each row is centered on the event x using the same width formula as
                // measureLinesWidth, and its words are then placed left to right, one space apart.
                float halfWidth = ((rowWords.size() - 1) * spaceWidth + (float) total) / 2.0F;
                float left = centerX - halfWidth;
                Iterator placeIterator = rowWords.iterator();
                float cursorX = left;
                while (placeIterator.hasNext()) {
                    WordRun wordRun = (WordRun) placeIterator.next();
                    wordRun.x = cursorX;
                    cursorX += wordRun.width + spaceWidth;
                }
                // The baseline sits ascentFactor of a line height below the row top.
                baselines[row] = textStyle.ascentFactor * lineHeight + top;
                if (box != null) {
                    // Each row's box is its text extent grown by edgeWidth on every side, and all
                    // rows go into one path.
                    path.addRect(new RectF(left - edgeWidth, top - edgeWidth, centerX + halfWidth + edgeWidth, top + lineHeight + edgeWidth), Path.Direction.CW);
                }
                top += lineHeight;
                row = nextRow;
            }
            // Event alpha is converted to 0–255 and clamped, so values outside 0..1 still give a
            // valid paint alpha.
            int opacity = StudioUtil.coerceInRange((int) (event.alpha * 255.0F), 0, 255);
            // Filling all rows as one path with a single alpha paints overlapping row rectangles
            // once instead of darkening the overlap, and they overlap whenever edgeWidth > 0. The
            // box takes the edge color with box × 255 as alpha, so box 0.75 gives 191.
            if (box != null) {
                boxPaint.setColor(edgeColor);
                boxPaint.setAlpha((int) (box * 255.0F));
                canvas.drawPath(path, boxPaint);
            }
            // A stroke straddles the glyph outline, so twice edgeWidth leaves edgeWidth visible
            // outside the letters.
            stroke.setStrokeWidth(edgeWidth * 2.0F);
            // A blurred event draws a blurred copy that is both filled and stroked, then the sharp
            // fill only when it differs from the edge color. It skips shadow, outline and karaoke
            // entirely.
            if (blur > 0.0F) {
                stroke.setMaskFilter(new BlurMaskFilter(1.6F * blur, BlurMaskFilter.Blur.NORMAL));
                stroke.setStyle(Paint.Style.FILL_AND_STROKE);
                drawWords(rows, opacity, canvas, baselines, style, popFactor, stroke, 0.0F, 0.0F, new StyleColorFn(style, 0));
                // strokePaint is shared, so the mask filter and STROKE style are restored before
                // the next event or call uses it.
                stroke.setMaskFilter(null);
                stroke.setStyle(Paint.Style.STROKE);
                if (fillColor != edgeColor) {
                    drawWords(rows, opacity, canvas, baselines, style, popFactor, paint, 0.0F, 0.0F, new StyleColorFn(style, 1));
                }
                continue;
            }
            // Shadows appear only without a box. An outline copy, when edgeWidth > 0, and a fill
            // copy are offset by shadow pixels right and down, beneath the outline and fill drawn
            // next.
            if (box == null) {
                float shadow = style.shadow;
                if (shadow > 0.0F) {
                    if (edgeWidth > 0.0F) {
                        drawWords(rows, opacity, canvas, baselines, style, popFactor, stroke, shadow, shadow, new CaptionKeyFn(2));
                    }
                    drawWords(rows, opacity, canvas, baselines, style, popFactor, paint, shadow, shadow, new CaptionKeyFn(3));
                }
            }
            // With a box the outline is left out, since the box already uses the edge color.
            if (box == null && edgeWidth > 0.0F) {
                drawWords(rows, opacity, canvas, baselines, style, popFactor, stroke, 0.0F, 0.0F, new StyleColorFn(style, 2));
            }
            // Main fill, colored per word by EventColorFn.
            drawWords(rows, opacity, canvas, baselines, style, popFactor, paint, 0.0F, 0.0F, new EventColorFn(event, 0, style));
            // Each word is redrawn in the style's fill color, clipped to the fraction of its width
            // whose time has passed, so the color sweeps left to right.
            if (event.karaoke) {
                Iterator karaokeRows = rows.iterator();
                int karaokeRow = 0;
                while (karaokeRows.hasNext()) {
                    int nextRow = karaokeRow + 1;
                    for (WordRun wordRun : (List<WordRun>) karaokeRows.next()) {
                        WordTiming timing = wordRun.timing;
                        double wordEnd = timing.end;
                        double wordStart = timing.start;
                        double progress;
                        // A zero-length word never shows progress, and progress is clamped to 0..1
                        // so a finished word is fully covered.
                        if (wordEnd <= wordStart) {
                            progress = 0.0;
                        } else {
                            progress = (time - wordStart) / (wordEnd - wordStart);
                            if (progress < 0.0) {
                                progress = 0.0;
                            } else if (progress > 1.0) {
                                progress = 1.0;
                            }
                        }
                        if (!(progress <= 0.0)) {
                            paint.setTextSize(textStyle.sizeFactor * size * timing.scale * popFactor);
                            paint.setColor(fillColor);
                            paint.setAlpha(opacity);
                            canvas.save();
                            float wordLeft = wordRun.x;
                            float baseline = baselines[karaokeRow];
                            // The clip reaches edgeWidth left of the word and a full line height
                            // above and below the baseline, so only its right edge follows
                            // progress. Example: a word spanning 2.0–2.5 at time 2.2 has progress
                            // 0.4, so a 100-pixel word is revealed up to x + 40.
                            canvas.clipRect(wordLeft - edgeWidth, baseline - lineHeight, wordRun.width * (float) progress + wordLeft, baseline + lineHeight);
                            canvas.drawText(wordRun.text, wordRun.x, baselines[karaokeRow], paint);
                            // Restores the clip so the next word is not confined to this word's
                            // rectangle.
                            canvas.restore();
                        }
                    }
                    karaokeRow = nextRow;
                }
            }
        }
    }

    // Key that changes whenever the frame drawn at this time would change.
    public final long renderKey(double time) {
        // Mixes in the list index plus 1 of each active event, so the key reflects which events
        // are showing. It is 0 when none are.
        Iterator iterator = this.events.iterator();
        long key = 0L;
        int index = 0;
        while (iterator.hasNext()) {
            int nextIndex = index + 1;
            EventSpec event = (EventSpec) iterator.next();
            // Stops at the first event that has not started yet, which covers every active event
            // only if events is ordered by start.
            if (event.start > time) {
                break;
            }
            if (!(time >= event.end)) {
                // Multiplying by 1000003 before adding keeps different sets of active indices
                // apart, and long overflow wraps silently. Example: with events 0 and 2 active and
                // no animation, the key goes to 1, then 1 × 1000003 + 3 = 1000006.
                key = key * 1000003L + index + 1L;
                // While a karaoke sweep is still running the time in milliseconds is mixed in, so
                // each millisecond gives a new key. Otherwise only the pop phase adds its elapsed
                // milliseconds, and a static event contributes just its index.
                if (event.karaoke && time < ((WordTiming) CollectionsKt.last(event.words)).end) {
                    key = key * 31L + (long) (1000.0 * time);
                } else {
                    double popDuration = event.popDuration;
                    if (popDuration > 0.0) {
                        double elapsed = time - event.start;
                        if (elapsed < popDuration) {
                            key = key * 31L + (long) (elapsed * 1000.0);
                        }
                    }
                }
            }
            index = nextIndex;
        }
        return key;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable leaves here unwrapped. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
