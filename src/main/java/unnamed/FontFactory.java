/*
 * Builds a Typeface from a system Roboto file at the given weight, returning null when the file
 * can't be read. Variant 0 uses the bold file and sets only the weight. Any other variant uses the
 * regular file and also sets the 'wght' variation, so weight 600 gives "'wght' 600".
 */
package unnamed;

import android.graphics.Typeface;

import java.io.File;

public final class FontFactory implements Callback {

	public final int variant;

	public final int weight;

	/**
	 * Parameters come in the order weight, then variant, the reverse of the field order.
	 */
	public FontFactory(int weight, int variant) {
		this.variant = variant;
		this.weight = weight;
	}

	@Override
	public final Object getValue() {
		switch (variant) {
			case 0:
			{
				File robotoBold = new File("/system/fonts/Roboto-Bold.ttf");
				// canRead is also false for a missing file, so both cases return null.
				if (!robotoBold.canRead()) {
					robotoBold = null;
				}
				Typeface result = null;
				if (robotoBold != null) {
					result = new Typeface.Builder(robotoBold).setWeight(weight).build();
				}
				return result;
			}
			default:
			{
				File robotoRegular = new File("/system/fonts/Roboto-Regular.ttf");
				if (!robotoRegular.canRead()) {
					robotoRegular = null;
				}
				Typeface result = null;
				if (robotoRegular != null) {
					result = new Typeface.Builder(robotoRegular)
						.setFontVariationSettings("'wght' " + weight).setWeight(weight).build();
				}
				return result;
			}
		}
	}
}
