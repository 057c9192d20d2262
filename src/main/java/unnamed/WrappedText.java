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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class WrappedText {

	public final SlideRenderer measurer;

	public final int padding;

	public final float centerX;

	public final int textSize;

	public WrappedText(
			SlideRenderer measurer,
			String str2,
			float fontSize,
			int padding,
			float maxWidth,
			float centerX,
			float centerY) {
		this.measurer = measurer;
		this.padding = padding;
		this.centerX = centerX;
		// textSize is clamped to at least 8 but lineHeight uses the raw fontSize, so fontSize 5
		// gives textSize 8 and lineHeight 6 (5 × 1.28 = 6.4, truncated).
		this.textSize = Math.max(8, (int) fontSize);
		this.lineHeight = (int) (fontSize * 1.28f);
		Typeface typeface = measurer.extraBoldTypeface;
		String trimmed = StringsKt.trim((CharSequence) str2).toString();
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
		List<String> arrayList2 = new ArrayList<>();
		for (String part : parts) {
			if (part.length() > 0) {
				arrayList2.add(part);
			}
		}
		List<String> words;
		// The fit test measures the untrimmed str2, and the one-line result keeps str2 exactly as
		// given.
		if (!(measurer.measureTextWidth(typeface, this.textSize, str2) <= maxWidth) && arrayList2.size() >= 2) {
			// a break right before a connector word is preferred
			float pairWidth = measurer.measureTextWidth(typeface, this.textSize, "vs") * 2.0f;
			final int wordCount = arrayList2.size();
			Pair bestPair = null;
			for (int thisBestBreak = 1; thisBestBreak < wordCount; thisBestBreak++) {
				String lineAString = CollectionsKt.joinToString(CollectionsKt.take(arrayList2, thisBestBreak), " ", "", "", -1, "...", null);
				String lineBString = CollectionsKt.joinToString(CollectionsKt.drop(arrayList2, thisBestBreak), " ", "", "", -1, "...", null);
				float var17 = Math.max(measurer.measureTextWidth(typeface, this.textSize, lineAString), measurer.measureTextWidth(typeface, this.textSize, lineBString));
				Set companionConnectorWords = SlideRenderer.CONNECTOR_WORDS;
				String breakWord = arrayList2.get(thisBestBreak).toLowerCase(Locale.ROOT);
				float var18 = var17 - (companionConnectorWords.contains(breakWord) ? pairWidth : 0.0f);
				// Only splits whose wider line fits maxWidth qualify; the strict comparison keeps
				// the earliest break when scores tie.
				if (var17 <= maxWidth && (bestPair == null || var18 < ((Number) bestPair.getFirst()).floatValue())) {
					bestPair = new Pair(var18, CollectionsKt.listOf(new String[] {
						lineAString, lineBString
					}));
				}
			}
			if (bestPair != null) {
				words = (List) bestPair.getSecond();
			}
			else {
				List<String> lines = new ArrayList<>();
				String currentLineBuilder = "";
				for (String word : arrayList2) {
					String testLine = StringsKt.trim((CharSequence) (currentLineBuilder + " " + word)).toString();

					float width = measurer.measureTextWidth(typeface, this.textSize, testLine);
					// An overflowing word starts a new line only when the current line is
					// non-empty, so a single overlong word still gets its own line and can exceed
					// maxWidth.
					if (width > maxWidth && currentLineBuilder.length() > 0) {
						lines.add(currentLineBuilder);
						currentLineBuilder = word;
					} else {
						currentLineBuilder = testLine;
					}
				}
				lines.add(currentLineBuilder);
				words = lines;
			}
		}
		else {
			words = CollectionsKt.listOf(str2);
		}
		this.lines = words;
		int indexOfW = 0;

		// characters above U+02FF count as wide
		boolean hasWideCharsFlag;
		while (true) {
			if (indexOfW >= str2.length()) {
				hasWideCharsFlag = false;
				break;
			}
			// 767 is 0x2FF.
			if (str2.charAt(indexOfW) > 767) {
				hasWideCharsFlag = true;
				break;
			}
			indexOfW++;
		}
		this.hasWideChars = hasWideCharsFlag;
		// Centers the block vertically: with centerY 100 and two lines of height 32, the first
		// line starts at 100 - 64 / 2 = 68.
		this.offsetY = centerY - (float) (this.lines.size() * this.lineHeight) / 2f;
		List<String> linesContainer = this.lines;
		SlideRenderer DObj = this.measurer;
		Typeface fontToUse = DObj.extraBoldTypeface;
		ArrayList<float[]> allLinesCharOffsets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(linesContainer, 10));
		for (String line : linesContainer) {
			// Each line is centered on centerX, and each character's x is the running sum of the
			// single-character widths before it.
			float startXPos = this.centerX - DObj.measureTextWidth(fontToUse, this.textSize, line) / 2f;
			int length = line.length();
			float[] charByCharStartXPos = new float[length];
			for (int idxsOfACharInSample = 0; idxsOfACharInSample < length; idxsOfACharInSample++) {
				float next = DObj.measureTextWidth(fontToUse, this.textSize, line.substring(idxsOfACharInSample, idxsOfACharInSample + 1)) + startXPos;
				charByCharStartXPos[idxsOfACharInSample] = startXPos;
				startXPos = next;
			}
			allLinesCharOffsets.add(charByCharStartXPos);
		}
		this.charPositions = allLinesCharOffsets;
		Typeface fontToUse2 = DObj.extraBoldTypeface;
		Paint linePaint = DObj.configureTextPaint(fontToUse2, this.textSize);
		Paint.FontMetrics fontMetricsResult = linePaint.getFontMetrics();
		// FontMetrics.ascent is negative, so negating it and rounding up gives the whole-pixel
		// distance from a line's top to its baseline.
		this.baseline = (float) Math.ceil(-fontMetricsResult.ascent);
	}

	public final ArrayList charPositions;

	public final boolean hasWideChars;

	public final int lineHeight;

	public final float offsetY;

	public final List lines;

	public final float baseline;
}
