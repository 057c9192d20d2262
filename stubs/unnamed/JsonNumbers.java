// Stands in for kotlin/kotlinx internals that R8 merged into one class: the REUSABLE_CLAIMED symbol, Regex's
// findNext, and the window check of chunked(), which it hands on to kotlin's SlidingWindowKt.
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;

import kotlin.collections.SlidingWindowKt;

public final class JsonNumbers {
    public static final Symbol MARKER = new Symbol("REUSABLE_CLAIMED", 2);

    public static RegexMatch findMatch(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new RegexMatch(matcher.toMatchResult()) : null;
    }

    public static void checkWindowSizeStep(int size, int step) {
        SlidingWindowKt.checkWindowSizeStep(size, step);
    }

    // androidx.profileinstaller's ProfileTranscoder, merged in here by R8: the profile file magics. The transcoder
    // itself is not rebuilt (ProfileSession offers no device profile version), so reading or writing a profile fails.
    public static final byte[] FLATBUFFER_MAGIC = {'p', 'r', 'o', 0};
    public static final byte[] METADATA_MAGIC = {'p', 'r', 'm', 0};

    public static DexProfile[] readProfile(InputStream in, byte[] version, String apkName) {
        throw new IllegalStateException("Unsupported version");
    }

    public static DexProfile[] readMetadataProfile(InputStream in, byte[] version, byte[] desiredVersion, DexProfile[] profiles) {
        throw new IllegalStateException("Unsupported meta version");
    }

    public static boolean writeProfile(OutputStream out, byte[] desiredVersion, DexProfile[] profiles) {
        return false;
    }
}
