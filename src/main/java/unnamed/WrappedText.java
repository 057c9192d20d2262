/*
 * Lays out a caption for drawing. It splits the text into lines that fit maxWidth in the
 * renderer's extra-bold typeface, then precomputes the top offset, each character's x position and
 * the baseline. Text that fits, or that has fewer than two words, stays on one line. Otherwise the
 * best two-line split is chosen, favoring a break before a connector word, and greedy wrapping is
 * used only when no two-line split fits.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class WrappedText {

	public final SlideRenderer measurer;

	public final int textColor;

	public final float centerX;

	public final int textSize;

	public WrappedText(
			SlideRenderer measurer,
			String text,
			float fontSize,
			int textColor,
			float maxWidth,
			float centerX,
			float centerY) {
		this.measurer = measurer;
		this.textColor = textColor;
		this.centerX = centerX;
		// textSize is clamped to at least 8 but lineHeight uses the raw fontSize, so fontSize 5
		// gives textSize 8 and lineHeight 6 (5 × 1.28 = 6.4, truncated).
		this.textSize = Math.max(8, (int) fontSize);
		this.lineHeight = (int) (fontSize * 1.28f);
		Typeface typeface = measurer.extraBoldTypeface;
		String trimmed = StringsKt.trim((CharSequence) text).toString();
		Pattern pattern = Pattern.compile("\\s+");
		Matcher matcher = pattern.matcher(trimmed);
		List<String> parts;
		// Splits on runs of whitespace; when there is none, the whole trimmed string is the only
		// part, and empty parts are dropped just below.
		if (!matcher.find()) {
			parts = CollectionsKt.listOf(trimmed);
		}
		else {
			parts = new ArrayList<>(10);
			int start = 0;
			do {
				parts.add(trimmed.subSequence(start, matcher.start()).toString());
				start = matcher.end();
			} while (matcher.find());
			parts.add(trimmed.subSequence(start, trimmed.length()).toString());
		}
		List<String> words = new ArrayList<>();
		for (String part : parts) {
			if (part.length() > 0) {
				words.add(part);
			}
		}
		List<String> wrapped;
		// The fit test measures the untrimmed text, and the one-line result keeps text exactly as
		// given.
		if (!(measurer.measureTextWidth(typeface, this.textSize, text) <= maxWidth) && words.size() >= 2) {
			// a break right before a connector word is preferred
			float connectorBonus = measurer.measureTextWidth(typeface, this.textSize, "vs") * 2.0f;
			final int wordCount = words.size();
			Pair bestPair = null;
			for (int split = 1; split < wordCount; split++) {
				String firstLine = CollectionsKt.joinToString(CollectionsKt.take(words, split), " ", "", "", -1, "...", null);
				String secondLine = CollectionsKt.joinToString(CollectionsKt.drop(words, split), " ", "", "", -1, "...", null);
				float widerWidth = Math.max(measurer.measureTextWidth(typeface, this.textSize, firstLine), measurer.measureTextWidth(typeface, this.textSize, secondLine));
				String breakWord = words.get(split).toLowerCase(Locale.ROOT);
				float score = widerWidth - (SlideRenderer.CONNECTOR_WORDS.contains(breakWord) ? connectorBonus : 0.0f);
				// Only splits whose wider line fits maxWidth qualify; the strict comparison keeps
				// the earliest break when scores tie.
				if (widerWidth <= maxWidth && (bestPair == null || score < ((Number) bestPair.getFirst()).floatValue())) {
					bestPair = new Pair(score, CollectionsKt.listOf(new String[] {
						firstLine, secondLine
					}));
				}
			}
			if (bestPair != null) {
				wrapped = (List) bestPair.getSecond();
			}
			else {
				List<String> lines = new ArrayList<>();
				String currentLine = "";
				for (String word : words) {
					String testLine = StringsKt.trim((CharSequence) (currentLine + " " + word)).toString();

					float width = measurer.measureTextWidth(typeface, this.textSize, testLine);
					// An overflowing word starts a new line only when the current line is
					// non-empty, so a single overlong word still gets its own line and can exceed
					// maxWidth.
					if (width > maxWidth && currentLine.length() > 0) {
						lines.add(currentLine);
						currentLine = word;
					} else {
						currentLine = testLine;
					}
				}
				lines.add(currentLine);
				wrapped = lines;
			}
		}
		else {
			wrapped = CollectionsKt.listOf(text);
		}
		this.lines = wrapped;
		int index = 0;

		// characters above U+02FF count as wide
		boolean wide;
		while (true) {
			if (index >= text.length()) {
				wide = false;
				break;
			}
			// 767 is 0x2FF.
			if (text.charAt(index) > 767) {
				wide = true;
				break;
			}
			index++;
		}
		this.hasWideChars = wide;
		// Centers the block vertically: with centerY 100 and two lines of height 32, the first
		// line starts at 100 - 64 / 2 = 68.
		this.offsetY = centerY - (float) (this.lines.size() * this.lineHeight) / 2f;
		ArrayList<float[]> positionsPerLine = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wrapped, 10));
		for (String line : wrapped) {
			// Each line is centered on centerX, and each character's x is the running sum of the
			// single-character widths before it.
			float x = this.centerX - measurer.measureTextWidth(typeface, this.textSize, line) / 2f;
			int length = line.length();
			float[] positions = new float[length];
			for (int i = 0; i < length; i++) {
				float next = measurer.measureTextWidth(typeface, this.textSize, line.substring(i, i + 1)) + x;
				positions[i] = x;
				x = next;
			}
			positionsPerLine.add(positions);
		}
		this.charPositions = positionsPerLine;
		Paint linePaint = measurer.configureTextPaint(typeface, this.textSize);
		Paint.FontMetrics metrics = linePaint.getFontMetrics();
		// FontMetrics.ascent is negative, so negating it and rounding up gives the whole-pixel
		// distance from a line's top to its baseline.
		this.baseline = (float) Math.ceil(-metrics.ascent);
	}

	public final ArrayList charPositions;

	public final boolean hasWideChars;

	public final int lineHeight;

	public final float offsetY;

	public final List lines;

	public final float baseline;
}
