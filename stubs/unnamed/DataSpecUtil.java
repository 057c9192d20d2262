// Stand-in for the pieces of Media3's common Util that the bundled media code calls (castNonNull, ceilDivide,
// isEncodingLinearPcm); Media3 is not served here.
package unnamed;

import android.media.AudioFormat;

public final class DataSpecUtil {
    private DataSpecUtil() {
    }

    /** Tells the null checker a value is not null; hands it back unchanged. */
    public static <T> T castNonNull(T value) {
        return value;
    }

    public static int ceilDivide(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }

    /** Whether an encoding is linear PCM (8, 16, 24 or 32 bit integer, or float, in either byte order). */
    public static boolean isLinearPcm(int encoding) {
        return encoding == AudioFormat.ENCODING_PCM_8BIT || encoding == AudioFormat.ENCODING_PCM_16BIT
                || encoding == 0x10000000 /* big-endian 16 bit */ || encoding == AudioFormat.ENCODING_PCM_24BIT_PACKED
                || encoding == 0x50000000 /* big-endian 24 bit */ || encoding == AudioFormat.ENCODING_PCM_32BIT
                || encoding == 0x60000000 /* big-endian 32 bit */ || encoding == AudioFormat.ENCODING_PCM_FLOAT;
    }
}
