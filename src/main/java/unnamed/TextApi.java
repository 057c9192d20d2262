/*
 * Static one-line wrappers over text APIs: returning a PrecomputedText as a CharSequence, reading
 * ICU digit strings, getting a TextView's text-metrics params, and setting its
 * first-baseline-to-top height.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextApi {

  public static CharSequence toCharSequence(PrecomputedText text) {
    return text;
  }

  public static String[] digitStrings(DecimalFormatSymbols symbols) {
    return symbols.getDigitStrings();
  }

  public static PrecomputedText.Params textMetricsParams(TextView view) {
    return view.getTextMetricsParams();
  }

  public static void setBaselineTopHeight(TextView view, int height) {
    view.setFirstBaselineToTopHeight(height);
  }
}
