/*
 * Three callbacks share one two-argument invoke, and kind picks which one runs. Kind 0 searches
 * text for the earliest of several strings. Kind 1 hands a progress text and its percent to the
 * studio activity. Any other kind draws a typewriter reveal of wrapped lines onto a canvas. Each
 * branch casts capture, first and second to its own types, so the caller must pass the objects
 * that kind expects. The search returns a pair of position and match length, or null, and the
 * other two branches return Unit.INSTANCE.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import online.belderio.stickfilm.StudioActivity;

public final class TextSearchDrawer implements Function2 {
    public final int kind;
    public final Object capture;

    public TextSearchDrawer(int kind, Object capture) {
        this.kind = kind;
        this.capture = capture;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String shown;
        switch (kind) {
            case 0: {
                // Finds the first of the given strings at or after the start index; yields its index and length.
                List list = (List) capture;
                CharSequence text = (CharSequence) first;
                int startIndex = (Integer) second;
                text.getClass();
                Pair found;
                search: {
                    // A one-string list is searched with StringsKt.indexOf from startIndex. An
                    // empty list takes the scan below instead, where no candidate can ever match,
                    // so the result is null.
                    if (list.size() == 1) {
                        int size = list.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        if (size != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        }
                        String single = (String) list.get(0);
                        int position = StringsKt.indexOf(text, single, startIndex, false);
                        if (position >= 0) {
                            found = new Pair(position, single);
                        } else {
                            found = null;
                        }
                    } else {
                        // A negative start is clamped to 0, and then every index up to range.last
                        // is tried in turn. At each index the candidates are tried in list order,
                        // so the first listed candidate that fits wins, not the longest. Example:
                        // list ["ab", "abc"], text "xabc", start 0: index 0 matches nothing and
                        // index 1 matches "ab", giving position 1 and length 2.
                        int index = startIndex < 0 ? 0 : startIndex;
                        IntProgression range = new IntRange(index, text.length());
                        boolean isString = text instanceof String;
                        int last = range.getLast();
                        if (isString) {
                            if (index <= last) {
                                while (true) {
                                    String match = null;
                                    Iterator iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        String candidate = (String) iterator.next();
                                        // String.regionMatches returns false when the candidate
                                        // would run past the end of the text, so near the end only
                                        // candidates that still fit can match.
                                        if (candidate.regionMatches(0, (String) text, index, candidate.length())) {
                                            match = candidate;
                                            break;
                                        }
                                    }
                                    if (match != null) {
                                        found = new Pair(index, match);
                                        break search;
                                    }
                                    // Testing index == last before the increment ends the scan
                                    // right after the final index has been tried.
                                    if (index == last) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                            found = null;
                        } else {
                            // This is the same scan for text that is not a String, with each
                            // comparison done through StringsKt.regionMatchesImpl.
                            if (index <= last) {
                                while (true) {
                                    String match = null;
                                    Iterator iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        String candidate = (String) iterator.next();
                                        if (StringsKt.regionMatchesImpl(candidate, 0, text, index, candidate.length(), false)) {
                                            match = candidate;
                                            break;
                                        }
                                    }
                                    if (match != null) {
                                        found = new Pair(index, match);
                                        break search;
                                    }
                                    if (index == last) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                            found = null;
                        }
                    }
                }
                // The matched string is replaced by its length, so the caller receives position
                // and length rather than the string.
                if (found != null) {
                    Object position = found.getFirst();
                    Integer length = ((String) found.getSecond()).length();
                    return new Pair(position, length);
                }
                return null;
            }
            case 1: {
                StudioActivity studioActivity = (StudioActivity) capture;
                String option = (String) first;
                int index = (Integer) second;
                studioActivity.showProgress(index, option);
                return Unit.INSTANCE;
            }
            default: {
                // Types the lines out over time: per character, or per whole word in centred mode.
                WrappedText wrappedText = (WrappedText) capture;
                Canvas canvas = (Canvas) first;
                double progress = (Double) second;
                canvas.getClass();
                int color = wrappedText.textColor;
                int textSize = wrappedText.textSize;
                SlideRenderer slideRenderer = wrappedText.measurer;
                // Nothing is drawn until progress reaches 0.12, and after that 32 units are
                // revealed per unit of progress. Example: progress 0.5 gives (0.5 - 0.12) * 32 =
                // 12.16 units.
                if (!(progress < 0.12d)) {
                    double revealed = (progress - 0.12d) * 32.0d;
                    Typeface typeface = slideRenderer.extraBoldTypeface;
                    Paint textPaint = slideRenderer.configureTextPaint(typeface, textSize);
                    textPaint.setColor(color);
                    // drawn counts the units used so far: one per character plus one per finished
                    // line, so each line break takes one unit of the reveal.
                    int drawn = 0;
                    int lineIndex = 0;
                    Iterator lineIterator = wrappedText.lines.iterator();
                    outer:
                    while (lineIterator.hasNext()) {
                        int nextLineIndex = lineIndex + 1;
                        String line = (String) lineIterator.next();
                        // The line's baseline is offsetY, plus lineHeight for each earlier line,
                        // plus the fixed baseline offset.
                        float y = wrappedText.offsetY + wrappedText.lineHeight * lineIndex + wrappedText.baseline;
                        if (!wrappedText.hasWideChars) {
                            int length = line.length();
                            for (int charIndex = 0; charIndex < length; charIndex++) {
                                // Characters are drawn while any reveal is left. Example: with
                                // 12.16 revealed and a first line "hello", five characters are
                                // drawn and drawn becomes 6. The next line then gets seven
                                // characters before 12.16 - 13 stops the whole loop.
                                if (revealed - drawn <= 0.0d) {
                                    break outer;
                                }
                                int charEnd = charIndex + 1;
                                // Each character goes to its own precomputed x from this line's
                                // charPositions entry, so a partial line sits exactly where the
                                // full line will.
                                canvas.drawText(line, charIndex, charEnd, ((float[]) wrappedText.charPositions.get(lineIndex))[charIndex], y, textPaint);
                                drawn++;
                            }
                            drawn++;
                        } else {
                            // These are the whole units left for this line, since the fraction of
                            // revealed is dropped by the int cast.
                            int remaining = ((int) revealed) - drawn;
                            if (remaining >= line.length()) {
                                shown = line;
                            } else {
                                // The typed prefix is trimmed, split on whitespace and counted in
                                // non-empty words. That count minus one words of the full trimmed
                                // line are then shown, so a word appears only once the next word
                                // has begun. Example: line "big red dog" with remaining 6 types
                                // "big re", two words, so "big" is shown; remaining 9 types "big
                                // red d" and shows "big red".
                                String typed = StringsKt.trim((CharSequence) StringsKt.take(line, Math.max(0, remaining))).toString();
                                Pattern pattern = Pattern.compile("\\s+");
                                Matcher matcher = pattern.matcher(typed);
                                List typedWords;
                                if (matcher.find()) {
                                    int start = 0;
                                    ArrayList parts = new ArrayList<>(10);
                                    do {
                                        parts.add(typed.subSequence(start, matcher.start()).toString());
                                        start = matcher.end();
                                    } while (matcher.find());
                                    parts.add(typed.subSequence(start, typed.length()).toString());
                                    typedWords = parts;
                                } else {
                                    // With no whitespace the whole prefix is one word. The filter
                                    // below drops it when it is empty, as with remaining 0, which
                                    // leaves nothing to draw.
                                    typedWords = CollectionsKt.listOf(typed.toString());
                                }
                                ArrayList nonEmptyWords = new ArrayList<>();
                                for (Object word : typedWords) {
                                    String wordText = (String) word;
                                    if (wordText.length() > 0) {
                                        nonEmptyWords.add(word);
                                    }
                                }
                                int typedCount = nonEmptyWords.size();
                                String trimmedLine = StringsKt.trim((CharSequence) line).toString();
                                Pattern linePattern = Pattern.compile("\\s+");
                                Matcher lineMatcher = linePattern.matcher(trimmedLine);
                                List lineWords;
                                if (lineMatcher.find()) {
                                    ArrayList parts = new ArrayList<>(10);
                                    int start = 0;
                                    do {
                                        parts.add(trimmedLine.subSequence(start, lineMatcher.start()).toString());
                                        start = lineMatcher.end();
                                    } while (lineMatcher.find());
                                    parts.add(trimmedLine.subSequence(start, trimmedLine.length()).toString());
                                    lineWords = parts;
                                } else {
                                    lineWords = CollectionsKt.listOf(trimmedLine.toString());
                                }
                                shown = CollectionsKt.joinToString(CollectionsKt.take(lineWords, Math.max(0, typedCount - 1)), " ", "", "", -1, "...", null);
                            }
                            if (shown.length() > 0) {
                                // The x offset centres the full line, not the shown words, so
                                // words keep their places as more of the line appears.
                                float x = wrappedText.centerX - (slideRenderer.measureTextWidth(typeface, textSize, line) / 2.0f);
                                Paint linePaint = slideRenderer.configureTextPaint(typeface, textSize);
                                linePaint.setColor(color);
                                canvas.drawText(shown, x, y, linePaint);
                            }
                            // The full line length plus one for the break is charged however much
                            // was shown. A partly revealed line ends the loop, so later lines stay
                            // hidden.
                            drawn = line.length() + 1 + drawn;
                            if (remaining < line.length()) {
                                break;
                            }
                        }
                        lineIndex = nextLineIndex;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
