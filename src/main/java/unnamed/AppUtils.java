/*
 * Static helpers used across the app, plus two abstract callbacks, deliver and onFailure, that
 * subclasses implement. Account handling reads comma-separated names from SharedPreferences, gated
 * by the MULTI_PROFILE guard, and the same profile id picks the WebView profile and cookie manager
 * that hasGeminiSession inspects. transcribeSegments drains a VAD queue through an offline
 * recognizer into SpeechChunk records. Coroutine-style internals keep per-context slot state, a
 * linked segment chain and completion waiters, using Unsafe volatile reads and compare-and-swap.
 * The remaining helpers cover ASCII strings, number parsing, collection equality and filtering,
 * color state list caching under a shared lock, and parent-activity navigation.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineRecognizerResult;
import com.k2fsa.sherpa.onnx.OfflineStream;
import com.k2fsa.sherpa.onnx.SpeechSegment;
import com.k2fsa.sherpa.onnx.Vad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionBase;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function3;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.json.JSONArray;

import sun.misc.Unsafe;

public abstract class AppUtils {

    /**
     * Mutable static with no writer in this class; it holds whatever another class last stored.
     */
    public static CacheLoader currentState;

    public static DelayHandle scheduleDelayed(long timeoutMillis, DelayedTask target, CoroutineContextNode context) {
        return DelayProvider.INSTANCE.schedule(timeoutMillis, target, context);
    }

    /**
     * Returns true only for kotlin.Function instances. Arity comes from getArity() for
     * FunctionBase; otherwise it is the first matching interface in the order Callback 0,
     * Function1 1, Function2 2, Function3 3, and anything else gives -1. So arity = -1 matches
     * a kotlin.Function that implements none of these.
     */
    public static boolean isFunctionWithArity(int arity, Object obj) {
        if (!(obj instanceof kotlin.Function)) return false;
        int actual = (obj instanceof FunctionBase) ? ((FunctionBase) obj).getArity()
                : (obj instanceof Callback) ? 0
                : (obj instanceof Function1) ? 1
                : (obj instanceof Function2) ? 2
                : (obj instanceof Function3) ? 3
                : -1;
        return actual == arity;
    }

    /**
     * ASCII only: accented or other-script capitals return false, which the ASCII case helpers
     * below rely on.
     */
    public static boolean isUpperCase(char ch) {
        switch (ch) {
            case 'A': case 'B': case 'C': case 'D': case 'E': case 'F': case 'G': case 'H': case 'I': case 'J':
            case 'K': case 'L': case 'M': case 'N': case 'O': case 'P': case 'Q': case 'R': case 'S': case 'T':
            case 'U': case 'V': case 'W': case 'X': case 'Y': case 'Z':
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds [primary] + the other accounts and then sorts the result with ComparatorByValue(2,
     * prefs), so the sort decides the final order. Primary is the stored "account" only if
     * getAccounts lists it, else "Default". Example: accounts [Default, Work] and stored "Home"
     * gives primary Default and [Default, Work] before sorting.
     */
    public static List getOtherAccounts(SharedPreferences prefs) {
        String raw = prefs.getString("account", "Default");
        if (raw == null) raw = "Default";
        final String primary = getAccounts(prefs).contains(raw) ? raw : "Default";
        List first = StudioUtil.singletonListOf(primary);
        // getAccounts reads the preferences again here, so both calls see the same stored string
        // only if nothing writes in between.
        ArrayList accounts = getAccounts(prefs);
        ArrayList others = new ArrayList();
        for (Object o : accounts) {
            if (!FilmHelpers.equal((String) o, primary)) {
                others.add(o);
            }
        }
        return CollectionsKt.sortedWith(
            CollectionsKt.plus(first, others),
            new ComparatorByValue(2, prefs)
        );
    }

    /**
     * Returns the absolute stored "rest_<name>" timestamp while it is still in the future, not the
     * time remaining. A missing key (0) or a past time gives 0. Example: stored now+5000 returns
     * now+5000.
     */
    public static long getActiveRestTime(SharedPreferences prefs, String name) {
        long now = System.currentTimeMillis();
        Long activeTime = Long.valueOf(prefs.getLong("rest_".concat(name), 0L));
        if (activeTime.longValue() <= now) activeTime = null;
        return activeTime == null ? 0L : activeTime.longValue();
    }

    /**
     * Counterpart of wrapInteger: the noThreadSentinel it returns for a zero count needs no
     * restoring, and a SlotArray with no slots returns at once.
     */
    public static final void resolveState(CoroutineContextNode node, Object state) {
        if (state == noThreadSentinel) {
            return;
        }
        if (state instanceof SlotArray) {
            SlotArray snapshot = (SlotArray) state;
            Slot[] slots = snapshot.slots;
            int end = slots.length - 1;
            if (end < 0) return;
            Slot slot = slots[end];
            throw null;
        }
        node.getOrSet(null, nullKey).getClass();
        Assertions.unreachable();
    }

    /**
     * Returned by wrapInteger when the element count is zero; resolveState checks for it by
     * identity.
     */
    public static final Symbol noThreadSentinel = new Symbol("NO_THREAD_ELEMENTS", 2);

    /**
     * Key under which wrapInteger reads the element count, with 0 as the default.
     */
    public static final TagKey countKey = new TagKey(5);

    /**
     * Key resolveState passes to getOrSet together with a null value.
     */
    public static final TagKey nullKey = new TagKey(6);

    /**
     * Key under which wrapInteger stores the SlotArray it builds for a positive count.
     */
    public static final TagKey wrapKey = new TagKey(7);

    public static final CacheLoader emptyState = new CacheLoader(null, null, null, 4);

    /**
     * Drains every queued VAD segment and decodes each one on its own fresh stream. Times come
     * from sample counts at a fixed 16 kHz. Example: start 32000 with 8000 samples gives 2.00 to
     * 2.50 s. The text is split on runs of whitespace and empty pieces are dropped, so silence
     * yields an empty keyword list. The log preview is cut to 60 characters.
     */
    public static final void transcribeSegments(Vad vad, OfflineRecognizer recognizer, ArrayList out) {
        while (!vad.empty()) {
            SpeechSegment seg = vad.front();
            // Popping right after front is what lets the loop end; the local seg reference keeps
            // the segment's samples.
            vad.pop();
            // The same rate feeds acceptWaveform and the time math, so audio at another rate would
            // give wrong times.
            int sampleRate = 16000;
            long startSample = seg.getStart();
            float[] samples = seg.getSamples();
            OfflineStream asrStream = recognizer.createStream();
            asrStream.acceptWaveform(samples, sampleRate);
            recognizer.decode(asrStream);
            OfflineRecognizerResult res = recognizer.getResult(asrStream);
            // Each stream is released once its result is read and is never reused across segments.
            asrStream.release();
            double start = startSample / (double) sampleRate;
            double dur = samples.length / (double) sampleRate;
            String trimmed = StringsKt.trim((CharSequence) res.getText()).toString();
            Matcher matcher = Pattern.compile("\\s+").matcher(trimmed);
            Iterable words;
            // With no whitespace the whole text is one word. For an empty result this is "", which
            // the length filter below removes.
            if (!matcher.find()) {
                words = StudioUtil.singletonListOf(trimmed);
            } else {
                ArrayList pieces = new ArrayList(10);
                int from = 0;
                // Each piece runs from the previous match end to the current match start, and the
                // tail after the last match is added afterwards. Example: "a  b" gives ["a", "b"].
                do {
                    pieces.add(trimmed.subSequence(from, matcher.start()).toString());
                    from = matcher.end();
                } while (matcher.find());
                pieces.add(trimmed.subSequence(from, trimmed.length()).toString());
                words = pieces;
            }
            ArrayList keywords = new ArrayList();
            for (Object word : words) {
                if (((String) word).length() > 0) {
                    keywords.add(word);
                }
            }
            double end = start + dur;
            String preview = StringsKt.take(StringsKt.trim((CharSequence) res.getText()).toString(), 60);
            // The preview is truncated separately from keywords.
            Log.i("SFM", String.format("part %.2f-%.2f s | %s", start, end, preview));
            out.add(new SpeechChunk(start, end, keywords));
        }
    }

    /**
     * Saturates instead of wrapping: 3_000_000_000L gives Integer.MAX_VALUE, where a plain cast
     * would give a negative number.
     */
    public static int clampToInt(long value) {
        if (value > 2147483647L) return Integer.MAX_VALUE;
        if (value < -2147483648L) return Integer.MIN_VALUE;
        return (int) value;
    }

    /**
     * Only cookie names are checked, not values. Any one of the three names in the
     * gemini.google.com cookie string for the profile gives true. A null cookie string counts as
     * empty, and any throwable, including the unsupported-extension error from
     * getCookieManagerFor, gives false.
     */
    public static boolean hasGeminiSession(String profileId) {
        try {
            String raw = getCookieManagerFor(profileId).getCookie("https://gemini.google.com");
            if (raw == null) raw = "";
            List parts = StringsKt.split(raw, new String[]{";"}, false, 0);
            if (!parts.isEmpty()) {
                for (Object aPart : parts) {
                    String part = (String) aPart;
                    Set required = StudioUtil.setOf(new String[]{"SID", "__Secure-1PSID", "__Secure-3PSID"});
                    String pair = StringsKt.trim((CharSequence) part).toString();
                    String cookieName = StringsKt.substringBefore(pair, "=", pair);
                    if (required.contains(cookieName)) return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * A null array gives the shared EmptyList. Each index from 0 to length-1 is read with
     * optString, so non-string entries arrive in string form.
     */
    public static List jsonArrayToList(JSONArray arr) {
        if (arr == null) return CollectionsKt.emptyList();
        IntRange range = StudioUtil.intRangeOf(0, arr.length());
        ArrayList out = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();
        while (true) {
            IntIterator it = (IntIterator) iterator;
            if (!it.hasNext()) {
                return out;
            }
            out.add(arr.optString(it.nextInt()));
        }
    }

    /**
     * An IntArrayView copies only its [from, to) slice. Other collections are unboxed one by one:
     * a null element throws NullPointerException at getClass, a non-Number throws
     * ClassCastException, and intValue truncates, so 3.9 becomes 3.
     */
    public static int[] toIntArray(Collection collection) {
        if (collection instanceof IntArrayView) {
            IntArrayView view = (IntArrayView) collection;
            int[] source = view.array;
            return Arrays.copyOfRange(source, view.from, view.to);
        }

        Object[] values = collection.toArray();
        int[] result = new int[values.length];
        for (int i = 0; i < result.length; i++) {
            Object value = values[i];
            value.getClass();
            Number number = (Number) value;
            result[i] = number.intValue();
        }
        return result;
    }

    /**
     * Returns the same instance when there is no ASCII capital. Otherwise it copies once, starting
     * at the first capital. XOR 32 flips the case bit: 'A' (65) becomes 'a' (97).
     */
    public static String toLowerAscii(String text) {
        int length = text.length();
        int i = 0;

        while (true) {
            if (i >= length) {
                return text;
            }
            if (isUpperCase(text.charAt(i))) {
                char[] chars = text.toCharArray();
                while (i < length) {
                    char c = chars[i];
                    if (isUpperCase(c)) {
                        chars[i] = (char) (c ^ 32);
                    }
                    i++;
                }
                return String.valueOf(chars);
            }
            i++;
        }
    }

    /**
     * Mirrors toLowerAscii: same instance when no 'a'..'z' is found, otherwise one copy from the
     * first lowercase letter, with XOR 32 mapping 'a' (97) to 'A' (65).
     */
    public static String toUpperAscii(String text) {
        int length = text.length();
        int i = 0;

        while (true) {
            if (i >= length) {
                return text;
            }
            char ch = text.charAt(i);
            if ('a' <= ch && ch <= 'z') {
                char[] chars = text.toCharArray();
                while (i < length) {
                    char c = chars[i];
                    if ('a' <= c && c <= 'z') {
                        chars[i] = (char) (c ^ 32);
                    }
                    i++;
                }
                return String.valueOf(chars);
            }
            i++;
        }
    }

    /**
     * Accepts an optional leading '-' and digits only; a '+' sign is not accepted. Empty input, a
     * lone "-", a character at or above 0x80, a table value outside 0..9, long overflow, or a
     * result outside int range all give null. Example: "2147483648" parses as a long but fails the
     * int check at the end.
     */
    public static Integer parseIntOrNull(String text) {
        Long value = null;
        parse:
        if (!text.isEmpty()) {
            boolean negative = text.charAt(0) == '-';
            int i = negative ? 1 : 0;
            if (i == text.length()) break parse;
            char first = text.charAt(i++);
            byte digit = first < '\u0080' ? Digits.VALUES[first] : -1;
            if (digit < 0 || digit >= 10) break parse;
            // Accumulated as a negative number so that Long.MIN_VALUE fits.
            long acc = -digit;
            while (i < text.length()) {
                char c = text.charAt(i++);
                byte next = c < '\u0080' ? Digits.VALUES[c] : -1;
                // -922337203685477580 is Long.MIN_VALUE / 10, so a value below it would overflow
                // when multiplied by 10.
                if (next < 0 || next >= 10 || acc < -922337203685477580L) break parse;
                long scaled = acc * 10L;
                // Catches overflow from subtracting the last digit, e.g. one past Long.MIN_VALUE.
                if (scaled < Long.MIN_VALUE + next) break parse;
                acc = scaled - next;
            }
            if (negative) {
                value = acc;
            } else if (acc != Long.MIN_VALUE) {
                value = -acc;
            }
        }
        if (value == null) return null;
        // Rejects values whose int cast loses bits: -2147483648 passes, 2147483648 does not.
        if (value.longValue() != (long) value.intValue()) return null;
        return value.intValue();
    }

    /**
     * Found in a segment's next link when the chain is closed; findSegment returns it instead of a
     * segment.
     */
    public static final Symbol closedSentinel = new Symbol("CLOSED", 2);

    /**
     * A null mode means the count is read under countKey, defaulting to 0. The zero test compares
     * by identity with the cached boxed 0, so an autoboxed 0 returns noThreadSentinel. A positive
     * Integer gets a SlotArray of that size stored under wrapKey.
     */
    public static final Object wrapInteger(CoroutineContextNode node, Object mode) {
        Integer zero = 0;
        Object requested = mode;

        if (requested == null) {
            Object stored = node.getOrSet(zero, countKey);
            stored.getClass();

            requested = stored;
        }

        if (requested == zero) {
            return AppUtils.noThreadSentinel;
        }

        if (requested instanceof Integer) {
            return node.getOrSet(new SlotArray(((Number) requested).intValue(), node), AppUtils.wrapKey);
        }

        Assertions.unreachable();

        return null;
    }

    /**
     * The result always starts with "Default". Custom names are trimmed, and blanks and extra
     * "Default" entries are dropped. Up to five are kept only when MULTI_PROFILE is enabled, and a
     * throwing guard counts as disabled. Duplicates stay. Example: "Work, ,Default,Home" gives
     * [Default, Work, Home], or just [Default] when the guard is off.
     */
    public static ArrayList getAccounts(SharedPreferences prefs) {
        String raw = prefs.getString("accounts", "");
        Iterable parts = StringsKt.split(raw == null ? "" : raw, new String[]{","}, false, 0);
        ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (Object part : parts) {
            trimmed.add(StringsKt.trim((CharSequence) part).toString());
        }
        ArrayList customOnly = new ArrayList();
        for (Object o : trimmed) {
            String name = (String) o;
            if (name.length() > 0 && !name.equals("Default")) {
                customOnly.add(o);
            }
        }
        List defaults = StudioUtil.singletonListOf("Default");
        boolean multiProfile = false;
        try {
            multiProfile = WebViewFeature.isEnabled("MULTI_PROFILE");
        } catch (Throwable ignored) {}
        List customAccounts = multiProfile
                ? CollectionsKt.take(CollectionsKt.toList(customOnly), 5)
                : CollectionsKt.emptyList();
        return new ArrayList(CollectionsKt.plus(defaults, customAccounts));
    }

    /**
     * A transform, when given, always wins and its result must be a CharSequence. Without one, a
     * null is appended as a CharSequence, which StringBuilder writes as "null". A Character goes
     * in as a single char, and anything else is appended through toString.
     */
    public static void appendTransformed(StringBuilder sb, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(element));
        } else {
            boolean nullOrCharSeq = element == null ? true : element instanceof CharSequence;
            if (nullOrCharSeq) {
                sb.append((CharSequence) element);
            } else if (element instanceof Character) {
                sb.append(((Character) element).charValue());
            } else {
                sb.append(element.toString());
            }
        }
    }

    /**
     * null always passes. Otherwise the ClassCastException message names the actual class and the
     * Function type for expArity, and the stack is passed to sanitizeStackTrace with this class's name
     * before it is thrown.
     */
    public static void checkFunctionCast(int expArity, Object obj) {
        if (obj == null) {
            return;
        }
        if (AppUtils.isFunctionWithArity(expArity, obj)) {
            return;
        }
        ClassCastException err = new ClassCastException(obj.getClass().getName() + " cannot be cast to kotlin.jvm.functions.Function" + expArity);
        FilmHelpers.sanitizeStackTrace(err, AppUtils.class.getName());
        throw err;
    }

    /**
     * "Default" or a disabled guard leaves the WebView untouched. Otherwise the profile is looked
     * up first, then the extension support check may throw, and only then is the profile set on
     * the WebView.
     */
    public static void setWebViewProfile(WebView webView, String profileId) {
        if (!profileId.equals("Default")) {
            boolean multiProfile = false;
            try {
                multiProfile = WebViewFeature.isEnabled("MULTI_PROFILE");
            } catch (Throwable ignored) {}
            if (multiProfile) {
                ProfileStore.getInstance().forProfile(profileId);
                if (!WebViewFeature.MULTI_PROFILE.isSupported()) {
                    throw WebViewFeature.unsupported();
                }
                WebViewProvider.INSTANCE.createWebView(webView).setProfile(profileId);
            }
        }
    }

    /**
     * The key is checked first, so when both are null the message reports the key.
     */
    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            String entry = "null=" + value;
            String msg = "null key in entry: " + entry;
            throw new NullPointerException(msg);
        }
        if (value == null) {
            String msg = "null value in entry: " + key + "=null";
            throw new NullPointerException(msg);
        }
    }

    public static void requireNonNegative(int value, String what) {
        if (value < 0) {
            throw new IllegalArgumentException(what + " cannot be negative but was: " + value);
        }
    }

    public static void requireNonNull(Object ref, String message) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Zero counts as invalid: parallelism = 0 fails with "Expected positive parallelism level, but got 0".
     */
    public static final void checkParallelism(int parallelism) {
        if (parallelism < 1) Assertions.fail("Expected positive parallelism level, but got " + parallelism);
    }

    /**
     * Returns 0 for granted and -1 for denied, matching PackageManager values. Below API 33
     * POST_NOTIFICATIONS is not a runtime permission, so the notification app-op state decides
     * instead of checkPermission.
     */
    public static int checkPermissionGranted(Activity activity, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }

        if (Build.VERSION.SDK_INT >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }

        NotificationManagerCompat helper = new NotificationManagerCompat(activity);

        return NotificationPermission.isAllowed(helper.notificationManager) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /**
     * The int cast is compared back with the long: 1L << 31 casts to a negative int, so the check
     * fails with that value in the message.
     */
    public static int toIntExact(long value) {
        int result = (int) value;
        FilmHelpers.checkArgumentLong(result == value, "Out of range: %s", value);
        return result;
    }

    /**
     * "Default", or a disabled or throwing guard, gives the process-wide CookieManager. Otherwise
     * the cookie manager comes from the profile's boundary object, and an unsupported extension
     * throws instead of falling back.
     */
    public static CookieManager getCookieManagerFor(String profileId) {
        if (!profileId.equals("Default")) {
            boolean multiProfile = false;
            try {
                multiProfile = WebViewFeature.isEnabled("MULTI_PROFILE");
            } catch (Throwable ignored) {}

            if (multiProfile) {
                ProfileStore profileImpl = ProfileStore.getInstance().forProfile(profileId);
                if (!WebViewFeature.MULTI_PROFILE.isSupported()) {
                    throw WebViewFeature.unsupported();
                }
                ProfileBoundaryInterface profile = (ProfileBoundaryInterface) profileImpl.profile;
                return profile.getCookieManager();
            }
        }
        return CookieManager.getInstance();
    }

    /**
     * Equal characters pass directly. Otherwise both must be the same ASCII letter: (c | 32) - 97
     * maps either case to 0..25, and other characters wrap as char to 26 or more. Example: '@'
     * (64) | 32 = 96, minus 97 wraps to 65535 and fails. first.length() runs before the identity test,
     * so a null first throws.
     */
    public static boolean equalsAsciiIgnoreCase(String first, String second) {
        int length = first.length();
        if (first == second) return true;
        if (length != second.length()) return false;

        int i = 0;
        while (i < length) {
            char ca = first.charAt(i);
            char cb = second.charAt(i);

            if (ca != cb) {
                char diffA = (char) ((ca | 32) - 97);
                if (diffA >= 26 || diffA != (char) ((cb | 32) - 97)) return false;
            }
            i++;
        }
        return true;
    }

    public static boolean mapEquals(Map map, Object that) {
        if (map == that) return true;
        // Comparing entry sets gives equality by key-value pairs, whatever the map implementations
        // are.
        if (that instanceof Map) return map.entrySet().equals(((Map) that).entrySet());
        return false;
    }

    /**
     * Sizes must match and all elements must be contained. A NullPointerException or
     * ClassCastException from containsAll on a restrictive set means not equal rather than a
     * thrown error.
     */
    public static boolean setEquals(Set set, Object that) {
        if (set == that) return true;

        if (that instanceof Set) {
            Set other = (Set) that;
            try {
                return set.size() == other.size() && set.containsAll(other);
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }

        return false;
    }

    /**
     * Filtering a set that is already a FilteredSet chains both filters over its inner set rather
     * than nesting wrappers. A sorted input keeps a sorted filtered view.
     */
    public static FilteredSet filterSet(Set set, ElementFilter predicate) {
        if (set instanceof SortedSet) {
            SortedSet sorted = (SortedSet) set;
            if (sorted instanceof FilteredSet) {
                FilteredSet inner = (FilteredSet) sorted;
                ElementFilter prev = inner.filter;
                ElementFilter[] parts = new ElementFilter[]{prev, predicate};
                List filters = Arrays.asList(parts);
                ChainedFilter chained = new ChainedFilter(filters);
                return new FilteredSortedSet((SortedSet) inner.set, chained);
            }
            return new FilteredSortedSet(sorted, predicate);
        } else {
            if (set instanceof FilteredSet) {
                FilteredSet inner = (FilteredSet) set;
                ElementFilter prev = inner.filter;
                ElementFilter[] parts = new ElementFilter[]{prev, predicate};
                List filters = Arrays.asList(parts);
                ChainedFilter chained = new ChainedFilter(filters);
                return new FilteredSet((Set) inner.set, chained);
            }
            // A null set fails here with NullPointerException before any wrapper is built.
            return new FilteredSet(Objects.requireNonNull(set), predicate);
        }
    }

    // Walks the segment chain until a live segment with an id of at least the requested one,
    // appending new segments where the chain ends.
    public static final Object findSegment(long id, SegmentHead start) {
        Segment cur = start;
        SegmentFactory step = SegmentFactory.INSTANCE;

        while (true) {
            // A removed segment is skipped even when its id already satisfies the request.
            if (cur.id >= id && !cur.isRemoved()) {
                return cur;
            }

            Object rawNext = UnsafeAccess.UNSAFE.getObjectVolatile(cur, SegmentLink.NEXT_OFFSET);

            Symbol sentinel = AppUtils.closedSentinel;
            // A closed chain ends the walk; callers get the sentinel instead of a segment.
            if (rawNext == sentinel) {
                return sentinel;
            }

            Segment next = (Segment) rawNext;

            if (next != null) {
                cur = next;
                continue;
            }

            // New segments are numbered one past the current tail, so ids stay consecutive.
            long nextId = cur.id + 1;
            Segment created = (Segment) step.create(nextId, cur);

            while (true) {
                // The link is installed only if next is still null, so only one thread extends a
                // given tail.
                boolean updated = UnsafeAccess.UNSAFE.compareAndSwapObject(cur, SegmentLink.NEXT_OFFSET, null, created);

                if (updated) {
                    // The current segment may have been removed while it was the tail; once it has
                    // a successor its cleanup runs.
                    if (cur.isRemoved()) {
                        cur.cleanup();
                    }
                    cur = created;
                    break;
                }

                Object witnessed = UnsafeAccess.UNSAFE.getObjectVolatile(cur, SegmentLink.NEXT_OFFSET);
                // Another thread linked a segment first. The created one is dropped, and the outer
                // loop re-reads next from the same cur.
                if (witnessed != null) {
                    break;
                }
            }
        }
    }

    /**
     * Reads the first four bytes big-endian and ignores the rest; fewer than four fails the check.
     * Example: {1, 2, 3, 4} gives 0x01020304.
     */
    public static int bytesToInt(byte[] bytes) {
        FilmHelpers.checkArgumentInts(bytes.length >= 4, "array too small: %s < %s", bytes.length, 4);
        return AppUtils.packBytes(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    public static int packBytes(byte first, byte second, byte third, byte fourth) {
        // Masking with 255 stops sign extension in the lower bytes; first needs none because shifting
        // by 24 drops its extended bits. Example: fourth = -1 contributes 255, not -1.
        return ((first << 24) | ((second & 255) << 16) | ((third & 255) << 8) | (fourth & 255));
    }

    /**
     * The cache is keyed by (resources, theme), then by resource id. An entry is valid only if its
     * configuration equals the current one and its theme hash matches, with 0 standing for a null
     * theme; stale entries are removed. The lock is released during inflation, so two threads may
     * inflate the same id. Only inflated lists are cached; loadDefault results are not.
     */
    public static ColorStateList loadColorStateList(Context context, int resId) {
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorStateListCacheKey key = new ColorStateListCacheKey(res, theme);
        ColorStateList cached;

        synchronized (ColorStateListCaches.LOCK) {
            SparseArray store = (SparseArray) ColorStateListCaches.cache.get(key);
            cached = null;
            boolean have = false;
            if (store != null) {
                boolean nonEmpty = false;
                if (store.size() > 0) {
                    nonEmpty = true;
                }
                if (nonEmpty) {
                    ColorStateListCacheEntry entry = (ColorStateListCacheEntry) store.get(resId);
                    if (entry != null) {
                        Configuration current = res.getConfiguration();
                        Configuration saved = entry.config;
                        boolean sameConfig = saved.equals(current);

                        boolean sameTheme = false;
                        if (theme == null && entry.themeHash == 0) {
                            sameTheme = true;
                        } else {
                            if (theme != null && entry.themeHash == theme.hashCode()) {
                                sameTheme = true;
                            }
                        }

                        if (sameConfig && sameTheme) {
                            have = true;
                        } else {
                            store.remove(resId);
                        }
                    }
                    if (have) {
                        cached = entry.colorStateList;
                    }
                }
            }
        }

        if (cached != null) {
            return cached;
        }

        // One TypedValue is reused per thread to avoid allocating on every miss.
        ThreadLocal holder = ColorStateListCaches.tlsValue;
        TypedValue tv = (TypedValue) holder.get();
        if (tv == null) {
            tv = new TypedValue();
            holder.set(tv);
        }

        res.getValue(resId, tv, true);

        ColorStateList resolved = null;

        // Types 28 to 31 are TypedValue's color-int range; these skip XML inflation and go to
        // loadDefault.
        boolean looksColorInt = tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!looksColorInt) {
            XmlResourceParser parser = res.getXml(resId);
            try {
                resolved = ColorStateListInflater.inflate(res, parser, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }

        ColorStateList result = resolved;

        if (result != null) {
            synchronized (ColorStateListCaches.LOCK) {
                WeakHashMap cache = ColorStateListCaches.cache;
                SparseArray store = (SparseArray) cache.get(key);
                if (store == null) {
                    store = new SparseArray();
                    cache.put(key, store);
                }
                store.append(resId, new ColorStateListCacheEntry(result, key.resources.getConfiguration(), theme));
            }
        } else {
            result = ColorStateListLoader.loadDefault(res, resId, theme);
        }
        return result;
    }

    /**
     * A host that is not a SuspendState gets ResumeWaiter(1, host). Otherwise a null state is set
     * to the marker with nothing taken. A ResumeWaiter state is swapped for the marker, retrying
     * while it is unchanged and re-reading when it changes. Any other state is reported as
     * inconsistent and gives null.
     */
    public static final ResumeWaiter attachCompletion(Continuation host) {
        if (!(host instanceof SuspendState)) {
            return new ResumeWaiter(1, host);
        }

        SuspendState suspendState = (SuspendState) host;
        Symbol marker = JsonNumbers.MARKER;
        long stateOff = SuspendState.STATE_OFFSET;
        Unsafe unsafe;
        ResumeWaiter taken;

        // A claimed marker or a stored cause is spun on until the state changes.
        claim:
        while (true) {
            unsafe = UnsafeAccess.UNSAFE;
            Object state = unsafe.getObjectVolatile(suspendState, stateOff);

            if (state == null) {
                unsafe.putObjectVolatile(suspendState, stateOff, marker);
                taken = null;
                break;
            }

            if (state instanceof ResumeWaiter) {
                // A failed swap is retried while the state still holds the same waiter; once it
                // changes, the outer loop classifies the new state.
                do {
                    unsafe = UnsafeAccess.UNSAFE;
                    boolean swapped = unsafe.compareAndSwapObject(suspendState, SuspendState.STATE_OFFSET, state, marker);
                    if (swapped) {
                        taken = (ResumeWaiter) state;
                        break claim;
                    }
                } while (unsafe.getObjectVolatile(suspendState, stateOff) == state);
                continue;
            }

            if (state != marker && !(state instanceof Throwable)) {
                Assertions.inconsistent(state, "Inconsistent state ");
                return null;
            }
        }

        if (taken != null) {
            long waiterOff = ResumeWaiter.WAITER_OFFSET;
            Object waiter = unsafe.getObjectVolatile(taken, waiterOff);

            boolean cancelled = waiter instanceof CancelledState;
            CancelledState cancelledState = cancelled ? (CancelledState) waiter : null;
            boolean hasCancelCause = (cancelledState != null) && (cancelledState.cause != null);

            // A waiter cancelled with a cause is detached and replaced below by ResumeWaiter(2,
            // host).
            if (hasCancelCause) {
                taken.detach();
            } else {
                long countOff = ResumeWaiter.COUNT_OFFSET;

                // The reused waiter's count and waiter slot are reset before it is returned to the
                // caller.
                unsafe.putIntVolatile(taken, countOff, 536870911);
                unsafe.putObjectVolatile(taken, waiterOff, ActiveState.VALUE);

                return taken;
            }
        }

        return new ResumeWaiter(2, host);
    }

    /**
     * The platform's declared parent comes first, then the ActivityInfo or meta-data name. A
     * parent with no parent of its own gets a main-activity intent; otherwise a plain component
     * intent. A missing host activity throws IllegalArgumentException, and a bad parent name is
     * logged and gives null.
     */
    public static Intent getParentIntent(Activity hostActivity) {
        Intent declared = hostActivity.getParentActivityIntent();
        if (declared != null) {
            return declared;
        }

        String parentName;
        try {
            parentName = AppUtils.getParentActivityName(hostActivity, hostActivity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }

        if (parentName == null) {
            return null;
        }

        ComponentName parentCn = new ComponentName(hostActivity, parentName);

        try {
            String grandparentName = AppUtils.getParentActivityName(hostActivity, parentCn);
            if (grandparentName == null) {
                return Intent.makeMainActivity(parentCn);
            }
            return new Intent().setComponent(parentCn);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Like getParentIntent but without the platform lookup. The parent package comes from
     * activityName rather than the caller, and NameNotFoundException reaches the caller.
     */
    public static Intent getParentIntentFor(Activity caller, ComponentName activityName) throws PackageManager.NameNotFoundException {
        String parentName = AppUtils.getParentActivityName(caller, activityName);

        if (parentName == null) {
            return null;
        }

        ComponentName parentCn = new ComponentName(activityName.getPackageName(), parentName);
        String grandparentName = AppUtils.getParentActivityName(caller, parentCn);

        if (grandparentName == null) {
            return Intent.makeMainActivity(parentCn);
        } else {
            return new Intent().setComponent(parentCn);
        }
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        int flags;
        if (Build.VERSION.SDK_INT >= 29) {
            flags = 269222528;
        } else {
            flags = 787072;
        }

        // The flag set differs between API levels below and from 29.
        ActivityInfo info = pm.getActivityInfo(componentName, flags);

        String parent = info.parentActivityName;
        if (parent != null) {
            return parent;
        }

        if (info.metaData == null) {
            return null;
        }

        // Used only when the manifest attribute is absent; a leading '.' is expanded with the
        // context's package name, so ".Main" becomes the package followed by ".Main".
        String legacy = info.metaData.getString("android.support.PARENT_ACTIVITY");
        if (legacy == null) {
            return null;
        }

        boolean dotPrefix = legacy.charAt(0) == '.';
        if (dotPrefix) {
            legacy = context.getPackageName() + legacy;
        }
        return legacy;
    }

    /**
     * Interrupts are swallowed and get() is retried until it returns or fails. The interrupt flag
     * is then set again on either path, so callers still see that an interrupt happened.
     */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        boolean interrupted = false;
        Object result;

        while (true) {
            try {
                result = future.get();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Throwable t) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw t;
            }
        }

        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return result;
    }

    /**
     * Sums element hashes with null as 0, with int overflow wrapping. This matches Set.hashCode,
     * so equal sets hash equally whatever their order.
     */
    public static int setHashCode(Set<?> set) {
        int hash = 0;
        for (Object o : set) {
            hash += (o != null ? o.hashCode() : 0);
        }
        return hash;
    }

    /**
     * Both sources must be non-null. The union is a view built on them, so later changes to either
     * source show through it.
     */
    public static UnionSet combineSets(SetSource set1, SetSource set2) {
        FilmHelpers.checkNotNull(set1, "set1");
        FilmHelpers.checkNotNull(set2, "set2");
        return new UnionSet(set1, set2, 0);
    }

    public abstract void deliver(MetadataRepo state);

    public abstract void onFailure(Throwable reason);
}
