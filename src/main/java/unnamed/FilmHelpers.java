/*
 * Gathers the static helpers behind film production: writeJobFile turns a recipe into job.json,
 * and renderFilm reads that file back into a VideoExportJob, builds the shot models for the chosen
 * engine and hands them to the film's render call. extractFigureMasks finds figures drawn on light
 * paper by flood-filling from the border with floodFillFromEdges, smoothing with morph and
 * grouping connected components, and pickShotImage uses its cached result to choose comparison
 * images. The notification helpers post progress and completion notices, with WorkService.running
 * and WorkService.lastMessage deciding whether a progress notice is posted, and stopWorkService
 * clearing that flag. The rest supports a coroutine runtime (scope creation, undispatched start,
 * result unboxing), precondition checks with lenientFormat messages, collection-to-array copying,
 * stream copying and a reflective trace check whose lookup is cached in static fields.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.provider.FontRequest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;
import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.TimeoutCancellationException;

import online.belderio.blockstorymaker.R;
import online.belderio.stickfilm.StudioActivity;
import online.belderio.stickfilm.WorkService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and made only of static members, so it is never instantiated; it holds shared state
 * (the trace lookup cache and the sentinel constants) next to helpers that read and write other
 * classes' static state, such as WorkService flags and the CompareScenes outline cache.
 */
public abstract class FilmHelpers {
    /**
     * Shared zero-length result that collectionToArray returns for every empty collection, so
     * callers get the same instance each time and must not write into it or rely on it being a
     * fresh array.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Sentinel states are compared by identity, so each must stay a single shared instance;
     * startUndispatched checks the value returned by makeCompletingOnce against
     * COMPLETING_WAITING_CHILDREN with ==, never with equals.
     */
    public static final Symbol COMPLETING_ALREADY;

    public static final Symbol SEALED;

    public static final Symbol TOO_LATE_TO_CANCEL;

    public static final Symbol COMPLETING_WAITING_CHILDREN;

    public static final Symbol COMPLETING_RETRY;

    /**
     * Two shared EmptyState instances built once in the static block, the new (inactive) and the
     * active empty job state, so code can reuse them instead of allocating a new state per value.
     */
    public static final EmptyState EMPTY_NEW;
    public static final EmptyState EMPTY_ACTIVE;

    /**
     * Three shared VoiceService instances created with the kinds 21, 22 and 20 in the static
     * block below, each named by its kind.
     */
    public static final VoiceService VOICE_SERVICE_21;
    public static final VoiceService VOICE_SERVICE_22;
    public static final VoiceService VOICE_SERVICE_20;

    /**
     * Holds the value of Trace.TRACE_TAG_APP read by reflection; it stays 0 until isTracing first
     * takes its reflective path and is then passed to every reflective isTagEnabled call.
     */
    public static long traceTagApp = 0L;
    /**
     * Cached reflective handle to Trace.isTagEnabled(long); once it is set, isTracing skips
     * Trace.isEnabled and always goes through reflection. The field is not synchronized, so
     * concurrent first calls may each perform the lookup and each store a handle.
     */
    public static Method isTagEnabledMethod;

    static {
        // All sentinel constants are assigned here at class load, in one place, so the final
        // fields above are set before any static method can compare against them.
        COMPLETING_ALREADY = new Symbol("COMPLETING_ALREADY", 2);
        COMPLETING_WAITING_CHILDREN = new Symbol("COMPLETING_WAITING_CHILDREN", 2);
        COMPLETING_RETRY = new Symbol("COMPLETING_RETRY", 2);
        TOO_LATE_TO_CANCEL = new Symbol("TOO_LATE_TO_CANCEL", 2);
        SEALED = new Symbol("SEALED", 2);
        EMPTY_NEW = new EmptyState(false);
        EMPTY_ACTIVE = new EmptyState(true);
        VOICE_SERVICE_21 = new VoiceService(21);
        VOICE_SERVICE_22 = new VoiceService(22);
        VOICE_SERVICE_20 = new VoiceService(20);
    }

    /**
     * Returns the one scope stored in the lifecycle's scopeRef, creating it lock-free on first
     * use. When two threads race, only the one whose compareAndSet wins launches the registration
     * block; the loser's scope is dropped and the outer loop re-reads and returns the winner's
     * scope, so registration happens once per lifecycle.
     */
    public static final LifecycleObserverScope getOrCreateState(LifecycleHolder owner) {
        ScopedLifecycle lifecycle = owner.getLifecycle();
        AtomicReference scopeRef = lifecycle.scopeRef;
        while (true) {
            LifecycleObserverScope existing = (LifecycleObserverScope) scopeRef.get();
            if (existing != null) {
                return existing;
            }
            // Every new scope starts from a fresh SupervisorJob element, which is then
            // combined with the main immediate dispatcher below.
            CoroutineContext context = SupervisorKt.SupervisorJob(null);
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            MainCoroutineDispatcher immediate = Dispatchers.getMain().getImmediate();
            CoroutineContext empty = EmptyCoroutineContext.INSTANCE;
            // context + immediate dispatcher, keeping the interceptor last
            if (immediate != empty) {
                // Removing any element stored under the dispatcher's key first keeps the combined
                // context from holding two dispatchers.
                CoroutineContext withoutDispatcher = context.minusKey(immediate.getKey());
                // When nothing but the removed element was present, the context is just the
                // dispatcher on its own, with no wrapping needed.
                if (withoutDispatcher == empty) {
                    context = immediate;
                } else {
                    // An interceptor already present in the remaining context is pulled out and
                    // re-added last, so it stays the outermost element of the combined context, as
                    // the comment above requires.
                    ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                    ContinuationInterceptor interceptor = (ContinuationInterceptor) withoutDispatcher.get(interceptorKey);
                    if (interceptor == null) {
                        // No interceptor: the result is simply the remaining elements followed by
                        // the dispatcher, e.g. a lone job becomes CombinedContext(job, immediate).
                        context = new CombinedContext(withoutDispatcher, immediate);
                    } else {
                        CoroutineContext rest = withoutDispatcher.minusKey(interceptorKey);
                        if (rest == empty) {
                            context = new CombinedContext(immediate, interceptor);
                        } else {
                            // With other elements and an interceptor both present, the order
                            // becomes rest, then dispatcher, then interceptor.
                            CombinedContext combined = new CombinedContext(rest, immediate);
                            context = new CombinedContext(combined, interceptor);
                        }
                    }
                }
            }
            LifecycleObserverScope created = new LifecycleObserverScope((LifecycleRegistry) lifecycle, context);
            // The inner loop retries the compareAndSet only while the reference is still empty;
            // once another thread has stored a scope, control returns to the outer loop, which
            // reads and returns that stored scope.
            do {
                if (scopeRef.compareAndSet(null, created)) {
                    CoroutineDispatcher launchDispatcher = Dispatchers.getDefault();
                    // Runs only for the scope that won the compareAndSet, starting the register
                    // block on the main immediate dispatcher; the other arguments are passed
                    // through as they stand.
                    CoroutineUtils.launch(created, Dispatchers.getMain().getImmediate(), new StudioExportTask(created, null), 2);
                    return created;
                }
            } while (scopeRef.get() == null);
        }
    }

    /**
     * Returns the intercepted form of a ContinuationImpl when it has one; any other continuation, and
     * a ContinuationImpl whose intercepted() is null, comes back unchanged.
     */
    public static Continuation unwrapIntercepted(Continuation continuation) {
        ContinuationImpl impl;
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            Continuation intercepted = impl.intercepted();
            if (intercepted != null) {
                return intercepted;
            }
        }
        return continuation;
    }

    /**
     * Uses Trace.isEnabled until a reflective handle has been cached; if that call fails with
     * NoSuchMethodError or NoClassDefFoundError, it reads TRACE_TAG_APP and looks up isTagEnabled
     * reflectively, and later calls go straight to the cached handle.
     */
    public static boolean isTracing() {
        try {
            if (FilmHelpers.isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            // falls back to the reflective lookup below
        }
        boolean enabled;
        try {
            Method method = FilmHelpers.isTagEnabledMethod;
            if (method == null) {
                // TRACE_TAG_APP is a static field, so getLong is given a null receiver; its value
                // is stored before the method lookup so the invoke below always has the tag.
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                Class[] parameterTypes = {long.class};
                method = Trace.class.getMethod("isTagEnabled", parameterTypes);
                FilmHelpers.isTagEnabledMethod = method;
            }
            // The static method is invoked with a null receiver and the boxed tag; the returned
            // Boolean is unboxed into the result.
            enabled = (Boolean) method.invoke(null, traceTagApp);
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled arrives wrapped; a RuntimeException cause is
            // rethrown unchanged and any other cause is wrapped. Every other failure, such as a
            // missing field or method, is logged and reported as not tracing, and since nothing is
            // cached in that case, the lookup is repeated on each call.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Substitutes each "%s" in order with the matching argument and lists unused arguments in
     * brackets; no other format codes are recognised. Examples: ("%s of %s", 1) gives "1 of %s",
     * and ("a %s", 1, 2) gives "a 1 [2]". A null template becomes the text "null". The args array
     * is changed in place, since each entry is replaced by its string form.
     */
    public static String lenientFormat(String template, Object... args) {
        String text = String.valueOf(template);
        int argIndex = 0;
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            // Null arguments print as the word "null", so substitution never has to call a method
            // on null.
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String name = arg.getClass().getName();
                    String objectName = new StringBuilder(name).append('@')
                            .append(Integer.toHexString(System.identityHashCode(arg))).toString();
                    Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for ".concat(objectName), e);
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            args[index] = arg;
        }
        int length = text.length();
        // Capacity is a guess of 16 characters per argument on top of the template length, so
        // typical messages are built without the builder having to grow.
        int capacity = args.length * 16 + length;
        StringBuilder builder = new StringBuilder(capacity);
        int templateStart = 0;
        // argIndex lives outside the loop so the bracket step below knows where substitution
        // stopped; the search runs over the template only, so a "%s" inside an argument's text is
        // never substituted again.
        for (; argIndex < args.length; argIndex++) {
            int placeholderStart = text.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(text, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + 2;
        }
        // Whatever follows the last used placeholder is copied as-is, including any further "%s"
        // left over when there were more placeholders than arguments.
        builder.append(text, templateStart, text.length());
        // arguments without a placeholder are listed in brackets
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Returns the service unchanged when it is already a ListeningExecutorService; a
     * ScheduledExecutorService gets the scheduled wrapper so its scheduling methods stay
     * reachable, and any other service gets the plain wrapper.
     */
    public static ListeningExecutorService listeningDecorator(ExecutorService service) {
        if (service instanceof ListeningExecutorService) {
            return (ListeningExecutorService) service;
        }
        if (service instanceof ScheduledExecutorService) {
            return MoreExecutors.listeningDecorator((ScheduledExecutorService) service);
        }
        return MoreExecutors.listeningDecorator(service);
    }

    // Separable box filter: a cell becomes {@code value} when any cell within {@code radius} holds it.
    public static byte[] morph(byte[] mask, int width, int height, int radius, boolean value) {
        // Two one-dimensional passes, first along rows into horizontal and then along columns over
        // that intermediate result, give the same answer as one square window of side 2*radius+1.
        // With value true this grows regions of 1s; with value false it spreads 0s and so shrinks
        // them. mask must hold width*height cells.
        byte[] horizontal = new byte[mask.length];
        byte[] result = new byte[mask.length];
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            for (int x = 0; x < width; x++) {
                // Each cell starts as the opposite of value and becomes value only if a matching
                // cell is found in its window.
                int cell = 1 - (value ? 1 : 0);
                int from = Math.max(0, x - radius);
                // The window is clipped to the row, so cells beyond the image edge are simply
                // ignored rather than counted as either value.
                int to = Math.min(width - 1, x + radius);
                if (from <= to) {
                    while (true) {
                        // Scanning stops at the first match. Example with radius 1 and value true:
                        // the row 0 0 1 0 0 becomes 0 1 1 1 0.
                        if (mask[rowStart + from] == (value ? 1 : 0)) {
                            cell = value ? 1 : 0;
                            break;
                        }
                        if (from == to) {
                            break;
                        }
                        from++;
                    }
                }
                horizontal[rowStart + x] = (byte) cell;
            }
        }
        // The vertical pass reads horizontal, not mask; reading the original would give only a
        // plus-shaped window instead of a square.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = 1 - (value ? 1 : 0);
                int from = Math.max(0, y - radius);
                int to = Math.min(height - 1, y + radius);
                if (from <= to) {
                    while (true) {
                        if (horizontal[from * width + x] == (value ? 1 : 0)) {
                            cell = value ? 1 : 0;
                            break;
                        }
                        if (from == to) {
                            break;
                        }
                        from++;
                    }
                }
                result[y * width + x] = (byte) cell;
            }
        }
        return result;
    }

    /**
     * Creates the "film" channel only if it is missing, so repeated calls reuse it, then builds a
     * notice whose tap opens StudioActivity. It returns the notification without posting it;
     * updateProgressNotice posts it under id 71.
     */
    public static Notification buildProgressNotification(Context context, String text) {
        Object systemService = context.getSystemService("notification");
        NotificationManager manager = (NotificationManager) systemService;
        if (manager.getNotificationChannel("film") == null) {
            manager.createNotificationChannel(new NotificationChannel("film", "Film progress", NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 keeps this PendingIntent apart from the one in showFilmReadyNotice, which
        // uses request code 1, even though both target the same activity.
        PendingIntent activity = PendingIntent.getActivity(context, 0,
                new Intent(context, StudioActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyBuilder builder = new NotifyBuilder(context, "film");
        builder.notification.icon = R.drawable.ic_launcher;
        builder.contentTitle = NotifyBuilder.trimText("Block Story Maker");
        builder.contentText = NotifyBuilder.trimText(text);
        // The flags are the framework's notification flags, which the builder adds to the
        // notification's own.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.contentIntent = activity;
        return builder.build();
    }

    /**
     * Posts the finished-film notice on its own "film_ready" channel under id 72, separate from
     * the progress notice's id 71, so posting one does not replace the other. Any exception is
     * caught and logged, so a failed notice never interrupts the caller.
     */
    public static void showFilmReadyNotice(Context context, String text) {
        try {
            Object systemService = context.getSystemService("notification");
            NotificationManager manager = (NotificationManager) systemService;
            if (manager.getNotificationChannel("film_ready") == null) {
                manager.createNotificationChannel(new NotificationChannel("film_ready", "Film ready", NotificationManager.IMPORTANCE_DEFAULT));
            }
            PendingIntent activity = PendingIntent.getActivity(context, 1,
                    new Intent(context, StudioActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotifyBuilder builder = new NotifyBuilder(context, "film_ready");
            builder.notification.icon = R.drawable.ic_launcher;
            builder.contentTitle = NotifyBuilder.trimText("Block Story Maker");
            builder.contentText = NotifyBuilder.trimText(text);
            // The same text is used both as the collapsed content text and as the expanded big
            // text set on the style.
            NotifyStyle style = new NotifyStyle(9);
            style.bigText = NotifyBuilder.trimText(text);
            builder.setStyle(style);
            builder.setFlag(Notification.FLAG_AUTO_CANCEL);
            builder.contentIntent = activity;
            manager.notify(72, builder.build());
        } catch (Exception e) {
            Log.w("SFM", "notice not shown: " + e);
        }
    }

    /**
     * For kind "scene", or when the shot names exactly one image, returns the shot's own frame
     * image. Otherwise it maps each listed index, clamped into the range of existing shots, to
     * that frame's image, and returns the first image whose figure analysis matches the kind,
     * falling back to the first image when none match. Example with five shots and indexes [-3,
     * 7]: frames 0 and 4 are checked.
     */
    public static File pickShotImage(VideoExportJob film, int shotIndex, SceneSpec shot, String kind) {
        List imageIndexes = shot.images;
        List shots = film.getShots();
        File image = ((ShotItem) shots.get(shotIndex)).source;
        if (!kind.equals("scene") && imageIndexes.size() != 1) {
            ArrayList files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(imageIndexes, 10));
            Iterator iterator = imageIndexes.iterator();
            while (iterator.hasNext()) {
                files.add(((ShotItem) shots.get(Math.min(Math.max(((Number) iterator.next()).intValue(), 0), shots.size() - 1))).source);
            }
            // screens are pictures without a cut-out figure
            boolean wantScreens = kind.equals("screens");
            int size = files.size();
            int index = 0;
            Object candidate;
            File file;
            do {
                candidate = null;
                if (index >= size) {
                    break;
                }
                candidate = files.get(index);
                index++;
                file = (File) candidate;
            } while (extractFigureMasks(file, null) == null != wantScreens);
            File found = (File) candidate;
            // candidate is null only when every file failed the test, which is when the first
            // listed image is used.
            if (found == null) {
                return (File) files.get(0);
            }
            return found;
        }
        return image;
    }

    /**
     * Linear ramp from 0 to 1 over 0.12 seconds; negative times give 0 and anything past 0.12
     * stays at 1. Example: 0.06 s gives 0.5.
     */
    public static float quickRamp(double seconds) {
        if (seconds < 0.0) {
            return 0.0F;
        }
        return (float) Math.min(1.0, seconds / 0.12);
    }

    /**
     * Runs elapsed/duration through easeOutBack and rescales the result from [0, 1] to [floor, 1].
     * Example with floor 0.5: at the start easeOutBack(0) is 0, so the result is 0.5; at the end
     * it is 1. Between those, the overshoot of easeOutBack can take the value slightly above 1.
     */
    public static float easedProgress(double elapsed, double duration, double floor) {
        if (elapsed < 0.0) {
            return 0.0F;
        }
        return (float) (easeOutBack(elapsed / duration) * (1.0 - floor) + floor);
    }

    /**
     * The first name always appears at time 0. Each later name uses its entry in nameTimes or,
     * when none exists, index * 0.35 seconds, and the time is then clamped to at least 0.25 and at
     * most 60% of duration. Example: index 2 with no entry and a 2 s duration gives 0.7, under the
     * 1.2 limit.
     */
    public static double nameAppearTime(SceneSpec shot, int index, double duration) {
        if (index == 0) {
            return 0.0;
        }
        double limit = duration * 0.6;
        double time;
        if (index < shot.names.size()) {
            List nameTimes = shot.nameTimes;
            time = ((Number) (index >= 0 && index < nameTimes.size() ? nameTimes.get(index) : Double.valueOf(index * 0.35))).doubleValue();
        } else {
            time = index * 0.35;
        }
        // The upper limit is applied last, so it wins when the two conflict: with a 0.3 s duration
        // the limit 0.18 is returned even though it is below 0.25.
        return Math.min(limit, Math.max(0.25, time));
    }

    /**
     * Starts the buffer at the larger of 8 KiB and the stream's available() estimate, then copies
     * until end of stream; the stream is left open for the caller to close.
     */
    public static final byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, stream.available()));
        copyStream(stream, output, 8192);
        return output.toByteArray();
    }

    /**
     * A CompletedExceptionally state is turned into a failure result carrying its cause; every other state
     * is returned unchanged as a success value.
     */
    public static final Object toResult(Object state) {
        return state instanceof CompletedExceptionally ? ResultKt.createFailure(((CompletedExceptionally) state).cause) : state;
    }

    /**
     * Removes every frame up to and including the last one whose class name equals className, so
     * the trace starts at the caller. Example: frames [A, Helper, Helper, B] trimmed for Helper
     * leave [B]. If no frame matches, lastMatch goes from -1 to 0 and the trace is kept whole.
     */
    public static void sanitizeStackTrace(RuntimeException exception, String className) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int lastMatch = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastMatch = index;
            }
        }
        lastMatch++;
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, lastMatch, length));
    }

    /**
     * Posts a notice only while the work service is marked running and only when the text differs
     * from the last one, so identical updates are not reposted. lastMessage is recorded before
     * posting, so a failed post is not retried for the same text. Id 71 makes each post replace
     * the previous progress notice.
     */
    public static void updateProgressNotice(Context context, String text) {
        if (WorkService.running && !text.equals(WorkService.lastMessage)) {
            WorkService.lastMessage = text;
            try {
                Object systemService = context.getSystemService("notification");
                ((NotificationManager) systemService).notify(71, buildProgressNotification(context, text));
            } catch (Exception e) {
                // a failed progress notice is ignored
            }
        }
    }

    /**
     * Writes the surrounding text and selection into the editor's extras under the compat keys,
     * creating the Bundle when none exists. The text is copied into a SpannableStringBuilder, and
     * a null text stores a null entry.
     */
    public static void setSurroundingText(EditorInfo info, CharSequence text, int selectionHead, int selectionEnd) {
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        SpannableStringBuilder builder = text != null ? new SpannableStringBuilder(text) : null;
        info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    /**
     * Returns JPEG bytes at quality 85 with the longest side at most 768 pixels, or null when the
     * file cannot be decoded.
     */
    public static byte[] shrinkToJpeg(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds gives the dimensions without allocating pixels, so the sample
        // size can be chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sampleSize = 1;
        while (true) {
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            int doubled = sampleSize * 2;
            // The sample size doubles while the image would still be at least 768 pixels at the
            // next size. Example, 4000 px wide: 4000/2 and 4000/4 are both at least 768, 4000/8 =
            // 500 is not, so the sample size is 4 and about 1000 px are decoded. For an unreadable
            // file the bounds are negative, so the loop stops at 1.
            if (longest / doubled < 768) {
                break;
            }
            sampleSize = doubled;
        }
        String path = file.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The exact scale to 768 pixels is applied only when shrinking; continuing the example,
        // 768/1000 gives 0.768 and a 768 px result, while smaller images keep their size.
        float scale = 768.0F / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1.0F) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        return stream.toByteArray();
    }

    // Separates figures from a light paper background and groups them into at most three masks, largest first.
    public static MaskLayout extractFigureMasks(File file, Bitmap bitmap) {
        // Length and modification time are part of the key, so an edited file at the same path is
        // analysed again instead of returning stale masks.
        String cacheKey = file.getPath() + ":" + file.length() + ":" + file.lastModified();
        HashMap cache = CompareScenes.OUTLINE_CACHE;
        // The lock covers only the cache read and, later, the write, not the analysis, so two
        // threads may both analyse the same file and the later write wins.
        synchronized (cache) {
            CachedOutline cached = (CachedOutline) cache.get(cacheKey);
            if (cached != null) {
                return cached.value;
            }
        }
        Bitmap source;
        if (bitmap == null) {
            // A bitmap decoded here belongs to this method and is recycled near the end; a bitmap
            // passed in by the caller is never recycled.
            source = VoiceService.decodeScaledBitmap(file);
        } else {
            source = bitmap;
        }
        MaskLayout result;
        if (source != null) {
            // The longest side is reduced to at most 960 pixels and never enlarged. Example:
            // 1920x1080 gives scale 0.5 and a 960x540 working size.
            float scale = Math.min(1.0F, 960.0F / Math.max(source.getWidth(), source.getHeight()));
            int width = Math.max(1, MathKt.roundToInt(source.getWidth() * scale));
            int height = Math.max(1, MathKt.roundToInt(source.getHeight() * scale));
            Bitmap scaled;
            if (scale < 1.0F) {
                scaled = Bitmap.createScaledBitmap(source, width, height, true);
            } else {
                scaled = source;
            }
            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            // The scaled copy is recycled as soon as its pixels are read; the source itself stays
            // alive until after the analysis.
            if (scaled != source) {
                scaled.recycle();
            }
            boolean[] paper = new boolean[pixelCount];
            boolean[] paleArea = new boolean[pixelCount];
            for (int index = 0; index < pixelCount; index++) {
                int color = pixels[index];
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                int low = Math.min(red, Math.min(green, blue));
                int spread = Math.max(red, Math.max(green, blue)) - low;
                // paper is strict near-white with very little colour spread; paleArea uses a
                // looser threshold and later defines the background. Example: RGB (240, 238, 235)
                // has low 235 and spread 5, so it counts as both. A pure colour such as (250, 250,
                // 200) fails both on spread.
                paper[index] = low > 232 && spread < 18;
                paleArea[index] = low > 178 && spread < 26;
            }
            // One stack sized to the pixel count is shared by both fills and by the component
            // labelling below, since each pushes a pixel at most once.
            int[] stack = new int[pixelCount];
            // This first fill only measures how much strict paper touches the border; its visited
            // array is thrown away.
            double edgePaper = floodFillFromEdges(paper, width, height, new boolean[pixelCount], stack);
            double total = pixelCount;
            // At least 35% of all pixels must be border-connected paper; otherwise the picture is
            // not treated as a figure on paper and the result is null.
            if (!(edgePaper / total < 0.35)) {
                boolean[] background = new boolean[pixelCount];
                // The background is every pale pixel connected to the border; everything else is
                // foreground, including pale areas enclosed by a figure's outline.
                floodFillFromEdges(paleArea, width, height, background, stack);
                byte[] foreground = new byte[pixelCount];
                for (int index = 0; index < pixelCount; index++) {
                    foreground[index] = !background[index] ? (byte) 1 : (byte) 0;
                }
                // The innermost calls run first: erode by 1 then dilate by 1 removes specks
                // smaller than about 3x3, and dilate by 2 then erode by 2 closes gaps of a few
                // pixels inside figures.
                byte[] cleaned = morph(morph(morph(morph(foreground, width, height, 1, false), width, height, 1, true), width, height, 2, true), width, height, 2,
                        false);
                int[] labels = new int[pixelCount];
                ArrayList componentSizes = new ArrayList<>();
                ArrayList componentCenters = new ArrayList<>();
                // label 8-connected components, recording size and mean x
                for (int index = 0; index < pixelCount; index++) {
                    if (cleaned[index] != 0 && labels[index] == 0) {
                        // Labels start at 1 so that 0 can mean unlabelled or background; the size
                        // and centre of label L are stored at list index L - 1.
                        int label = componentSizes.size() + 1;
                        stack[0] = index;
                        // A pixel is labelled when it is pushed, not when it is popped, so it can
                        // never enter the stack twice and pixelCount slots are always enough.
                        labels[index] = label;
                        long sumX = 0L;
                        int count = 0;
                        int top = 1;
                        while (top > 0) {
                            top--;
                            int cell = stack[top];
                            int cellX = cell % width;
                            int cellY = cell / width;
                            count++;
                            sumX += cellX;
                            // The 3x3 window is clipped at the image edges and includes the cell
                            // itself, which is skipped because it is already labelled.
                            int ny = Math.max(0, cellY - 1);
                            int nyEnd = Math.min(height - 1, cellY + 1);
                            if (ny <= nyEnd) {
                                while (true) {
                                    int nx = Math.max(0, cellX - 1);
                                    int nxEnd = Math.min(width - 1, cellX + 1);
                                    if (nx <= nxEnd) {
                                        while (true) {
                                            int neighbour = ny * width + nx;
                                            if (cleaned[neighbour] != 0 && labels[neighbour] == 0) {
                                                labels[neighbour] = label;
                                                stack[top] = neighbour;
                                                top++;
                                            }
                                            if (nx == nxEnd) {
                                                break;
                                            }
                                            nx++;
                                        }
                                    }
                                    if (ny == nyEnd) {
                                        break;
                                    }
                                    ny++;
                                }
                            }
                        }
                        componentSizes.add(Integer.valueOf(count));
                        // The mean x position of a component is used later to order components
                        // from left to right.
                        componentCenters.add(Double.valueOf((double) sumX / count));
                    }
                }
                IntProgression labelRange = new IntRange(1, componentSizes.size());
                ArrayList largeLabels = new ArrayList<>();
                Iterator iterator = labelRange.iterator();
                while (true) {
                    IntProgressionIterator labelIterator = (IntProgressionIterator) iterator;
                    if (!labelIterator.hasNext()) {
                        break;
                    }
                    Object label = labelIterator.next();
                    // Only components covering at least 0.6% of the working image are kept.
                    // Example: 960x540 = 518400 pixels needs 3111 or more.
                    if (((Number) componentSizes.get(((Number) label).intValue() - 1)).intValue() >= 0.006 * total) {
                        largeLabels.add(label);
                    }
                }
                // The kept labels are ordered by their entries in componentCenters through
                // ComparatorByValue; group boundaries are then positions in this order.
                List ordered = CollectionsKt.sortedWith(largeLabels, new ComparatorByValue(1, componentCenters));
                if (!ordered.isEmpty()) {
                    // Between one and three groups, never more than the number of kept components.
                    int groupCount = Math.max(1, Math.min(3, ordered.size()));
                    int maskIndex;
                    Set splitAfter;
                    if (groupCount < ordered.size()) {
                        int lastGap = ordered.size() - 1;
                        maskIndex = 0;
                        // With more components than groups, the candidate split positions after
                        // each component except the last are ranked with ComparatorByIndex over
                        // the centres, and the first groupCount - 1 of them become splits.
                        splitAfter = CollectionsKt.toSet(CollectionsKt.take(CollectionsKt.sortedWith(RangesKt.until(0, lastGap), new ComparatorByIndex(componentCenters, ordered, 1)), groupCount - 1));
                    } else {
                        maskIndex = 0;
                        // With three or fewer components, the split set covers the positions
                        // before the last one, so each component ends up in its own group.
                        splitAfter = CollectionsKt.toSet(RangesKt.until(0, ordered.size() - 1));
                    }
                    // One slot per label plus slot 0; -1 marks background and dropped small
                    // components, so they never match a group when masks are filled.
                    int slotCount = componentSizes.size() + 1;
                    int[] groupOfLabel = new int[slotCount];
                    for (int slot = 0; slot < slotCount; slot++) {
                        groupOfLabel[slot] = -1;
                    }
                    Iterator orderedIterator = ordered.iterator();
                    int position = 0;
                    int groups = 0;
                    // Walks the ordered labels, giving each the current group and starting a new
                    // group after every split position. Example: four labels with splits {1} put
                    // the first two in group 0 and the last two in group 1.
                    while (orderedIterator.hasNext()) {
                        int nextPosition = position + 1;
                        groupOfLabel[((Number) orderedIterator.next()).intValue()] = groups;
                        if (splitAfter.contains(position)) {
                            groups++;
                        }
                        position = nextPosition;
                    }
                    // Closes the final group; without this, the last run of components would not
                    // be counted and its mask would never be built.
                    if (!splitAfter.contains(ordered.size() - 1)) {
                        groups++;
                    }
                    ArrayList masks = new ArrayList<>();
                    ArrayList maskSizes = new ArrayList<>();
                    // Each group gets a full-size byte mask at working resolution, and its filled
                    // pixel count is kept for the largest-mask search.
                    for (int group = 0; group < groups; group++) {
                        byte[] mask = new byte[pixelCount];
                        for (int index = 0; index < pixelCount; index++) {
                            int label = labels[index];
                            mask[index] = label != 0 && groupOfLabel[label] == group ? (byte) 1 : (byte) 0;
                        }
                        masks.add(mask);
                        int filled = 0;
                        for (int index = 0; index < pixelCount; index++) {
                            if (mask[index] != 0) {
                                filled++;
                            }
                        }
                        maskSizes.add(Integer.valueOf(filled));
                    }
                    IntProgressionIterator indexIterator = (IntProgressionIterator) CollectionsKt.getIndices(maskSizes).iterator();
                    Object largest;
                    if (!indexIterator.hasNext()) {
                        largest = null;
                    } else {
                        largest = indexIterator.next();
                        if (indexIterator.hasNext()) {
                            Integer largestSize = (Integer) maskSizes.get(((Number) largest).intValue());
                            do {
                                Object candidate = indexIterator.next();
                                Integer candidateSize = (Integer) maskSizes.get(((Number) candidate).intValue());
                                // The comparison is strict, so on equal sizes the earlier group
                                // stays the largest.
                                if (largestSize.compareTo(candidateSize) < 0) {
                                    largest = candidate;
                                    largestSize = candidateSize;
                                }
                            } while (indexIterator.hasNext());
                        }
                    }
                    Integer largestIndex = (Integer) largest;
                    int mainIndex;
                    if (largestIndex != null) {
                        mainIndex = largestIndex;
                    } else {
                        mainIndex = 0;
                    }
                    // The largest mask goes first and the rest follow in group order. Example:
                    // sizes [500, 2000, 800] give the order [mask 1, mask 0, mask 2].
                    List mainMasks = CollectionsKt.listOf(masks.get(mainIndex));
                    ArrayList others = new ArrayList<>();
                    int size = masks.size();
                    int cursor = 0;
                    while (cursor < size) {
                        Object mask = masks.get(cursor);
                        cursor++;
                        int nextIndex = maskIndex + 1;
                        if (maskIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        if (maskIndex != mainIndex) {
                            others.add(mask);
                        }
                        maskIndex = nextIndex;
                    }
                    List allMasks = CollectionsKt.plus(mainMasks, others);
                    result = new MaskLayout(width, height, allMasks);
                } else {
                    // Null when no component passed the size filter, even though the picture
                    // looked like paper.
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        // Wrapping the result lets a null outcome be cached as well, so undecodable pictures and
        // non-paper pictures are not analysed again until the file changes.
        CachedOutline cached = new CachedOutline(result);
        if (bitmap == null && source != null) {
            source.recycle();
        }
        HashMap cacheMap = CompareScenes.OUTLINE_CACHE;
        synchronized (cacheMap) {
            cacheMap.put(cacheKey, cached);
        }
        return result;
    }

    /**
     * Runs block in the current thread and completes coroutine from its result. A block that
     * suspends, or a completion that must wait for children, returns the suspension marker.
     * Otherwise a failure is thrown and a success is unboxed and returned. With rethrowOwnTimeout
     * false, a TimeoutCancellationException raised for this same coroutine gives back the block's own outcome
     * instead of the timeout.
     */
    public static final Object startUndispatched(StartableCoroutine coroutine, boolean rethrowOwnTimeout, StartableCoroutine receiver, Function2 block) {
        try {
            Object result;
            try {
                if (false) {
                    throw (DispatchException) null;
                }
                // Blocks that are not BaseContinuationImpl instances go through
                // startUninterceptedOrReturn, which wraps the completion first; BaseContinuationImpl
                // blocks are invoked directly after the arity check.
                if (!(block instanceof BaseContinuationImpl)) {
                    result = startUninterceptedOrReturn(block, receiver, coroutine);
                } else {
                    AppUtils.checkFunctionCast(2, block);
                    result = block.invoke(receiver, coroutine);
                }
            } catch (DispatchException failure) {
                // A DispatchException completes the coroutine with its wrapped cause before
                // rethrowing it, so the coroutine is finished even though the caller sees an
                // exception.
                Throwable cause = failure.getCause();
                coroutine.completeWithFailure(new CompletedExceptionally(cause, false));
                throw cause;
            } catch (Throwable e) {
                // Any other throwable from the block becomes a failed result and goes through the
                // normal completion path below.
                result = new CompletedExceptionally(e, false);
            }
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (result != suspended) {
                Object state = coroutine.makeCompletingOnce(result);
                if (state != COMPLETING_WAITING_CHILDREN) {
                    // Runs before the failure check, so the completion hook fires for failed as
                    // well as successful outcomes.
                    coroutine.afterCompletionUndispatched();
                    if (state instanceof CompletedExceptionally) {
                        if (!rethrowOwnTimeout) {
                            Throwable cause = ((CompletedExceptionally) state).cause;
                            // a timeout of this coroutine itself yields the block's own result
                            if (cause instanceof TimeoutCancellationException && ((TimeoutCancellationException) cause).coroutine == coroutine) {
                                // In this case the block's own outcome is returned or thrown
                                // instead of the timeout: a failed block throws its own cause, and
                                // a successful one returns its raw result.
                                if (result instanceof CompletedExceptionally) {
                                    throw ((CompletedExceptionally) result).cause;
                                }
                                return result;
                            }
                        }
                        throw ((CompletedExceptionally) state).cause;
                    }
                    result = unboxIncomplete(state);
                    return result;
                }
            }
            return suspended;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, is rethrown unchanged through sneakyThrow instead
            // of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when the service is not marked running. The flag is cleared before stopService,
     * so updateProgressNotice stops posting right away.
     */
    public static void stopWorkService(Context context) {
        if (!WorkService.running) {
            return;
        }
        WorkService.running = false;
        context.stopService(new Intent(context, WorkService.class));
    }

    /**
     * Builds the message "lateinit property <name> has not been initialized" and trims the trace
     * so it starts after the last FilmHelpers frame, pointing at the code that read the property.
     */
    public static void throwUninitialized(String propertyName) {
        String message = "lateinit property " + propertyName + " has not been initialized";
        UninitializedPropertyAccessException exception = new UninitializedPropertyAccessException(message);
        sanitizeStackTrace(exception, FilmHelpers.class.getName());
        throw exception;
    }

    /**
     * Sizes the array from size() but trusts the iterator: fewer elements give a trimmed copy and
     * more elements grow the array by about half each time. Example: size 2 with three elements
     * grows to (2*3+1)>>>1 = 3 and returns length 3. An empty collection, or an empty iterator,
     * returns EMPTY_ARRAY.
     */
    public static final Object[] collectionToArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result = new Object[size];
                int index = 0;
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        int grown = next * 3 + 1 >>> 1;
                        // When next*3+1 overflows, grown is not above next, so it is capped at
                        // 2147483645; being at that cap already means no larger array is possible,
                        // which raises OutOfMemoryError.
                        if (grown <= next) {
                            grown = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, grown);
                    } else if (!iterator.hasNext()) {
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
        }
        return EMPTY_ARRAY;
    }

    /**
     * Fills target when it is large enough and puts null after the last element if room remains;
     * otherwise it fills a new array of target's component type. Example: a target of length 5
     * with two elements gets them in slots 0 and 1 and null in slot 2. An empty collection only
     * nulls target[0] and returns target.
     */
    public static final Object[] collectionToTypedArray(Collection collection, Object[] target) {
        int size = collection.size();
        int index = 0;
        if (size == 0) {
            if (target.length > 0) {
                target[0] = null;
                return target;
            }
        } else {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result;
                if (size <= target.length) {
                    result = target;
                } else {
                    Object created = Array.newInstance(target.getClass().getComponentType(), size);
                    result = (Object[]) created;
                }
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        int grown = next * 3 + 1 >>> 1;
                        if (grown <= next) {
                            grown = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, grown);
                    } else if (!iterator.hasNext()) {
                        // The null marker is written only into the caller's own array; a target of
                        // exactly the right size returns through the full-array branch above
                        // without one.
                        if (result == target) {
                            target[next] = null;
                            return target;
                        }
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
            // Reached when size() was nonzero but the iterator was empty; this is treated like an
            // empty collection.
            if (target.length > 0) {
                target[0] = null;
            }
        }
        return target;
    }

    /**
     * Returns the state held inside an IncompleteBox, or the state itself for anything else.
     */
    public static final Object unboxIncomplete(Object state) {
        IncompleteBox box;
        if (state instanceof IncompleteBox) {
            box = (IncompleteBox) state;
        } else {
            box = null;
        }
        return box != null ? box.state : state;
    }

    /**
     * Wraps completion in a step chosen by its stored context: an empty context gives a
     * RestrictedStep and any other gives a ContextStep carrying that context. The block is then
     * invoked with receiver and the wrapper, and its return value, which may be the suspension
     * marker, is passed straight back.
     */
    public static Object startUninterceptedOrReturn(Function2 block, Continuation receiver, Continuation completion) {
        CoroutineContext context = completion.getContext();
        CoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        BaseContinuationImpl wrapped;
        if (context == empty) {
            wrapped = new RestrictedStep(completion);
            // A restricted step additionally requires completion.getContext() to be empty; a
            // mismatch is reported through Fail.throwIllegalArgument before the block runs.
            if (completion != null && completion.getContext() != empty) {
                Fail.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
                throw null;
            }
        } else {
            wrapped = new ContextStep(completion, context);
        }
        AppUtils.checkFunctionCast(2, block);
        return block.invoke(receiver, wrapped);
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null, and otherwise
     * first.equals decides.
     */
    public static boolean equal(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Writes data to dir/key.ext, where ext is the text after the last '.' of fileName (or "png"
     * when there is none), lowercased and cut to five characters. It then records key_file,
     * key_name and key_type in object. Example: key "face" with "Photo.JPEG" writes face.jpeg and
     * stores "refs/face.jpeg". Saving the same key again overwrites the earlier file.
     */
    public static final void saveReference(File dir, JSONObject object, String key, String fileName, String type, byte[] data)
            throws IOException, JSONException {
        String extension = StringsKt.substringAfterLast(fileName, '.', "png").toLowerCase(Locale.ROOT);
        String shortExtension = StringsKt.take(extension, 5);
        File target = new File(dir, key + "." + shortExtension);
        FilesKt.writeBytes(target, data);
        object.put(key.concat("_file"), "refs/" + target.getName()).put(key.concat("_name"), fileName).put(key.concat("_type"), type);
    }

    /**
     * Builds the message for a position index outside [0, size]. Example: index 7, size 5 gives
     * "index (7) must not be greater than size (5)". A negative size is reported as an
     * IllegalArgumentException instead of producing a message.
     */
    public static String badPositionIndex(int index, int size, String description) {
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", description, index);
        }
        if (size >= 0) {
            return lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size);
        }
        Fail.throwIllegalArgument("negative size: " + size);
        return null;
    }

    /**
     * Writes dir/job.json in the form renderFilm reads: frame size and fps from settings
     * (defaulting to 1920x1080 at 30), caption style, voice, one entry per shot, captions, engine,
     * an optional caption sheet and, for the toon engine, the contents of toon.json. Any failure,
     * including a missing toon.json, is rethrown unchanged.
     */
    public static void writeJobFile(File dir, FilmRecipe recipe, String voice) {
        try {
            String engine = recipe.engine;
            JSONObject settings = recipe.settings;
            JSONObject job = new JSONObject().put("w", settings.optInt("w", 1920)).put("h", settings.optInt("h", 1080))
                    .put("fps", settings.optInt("fps", 30)).put("caption_style", settings.optString("caption_style", "simple"))
                    .put("voice", voice);
            JSONArray shotArray = new JSONArray();
            ArrayList shots = recipe.shots;
            int size = shots.size();
            int index = 0;
            int cursor = 0;
            while (cursor < size) {
                Object item = shots.get(cursor);
                cursor++;
                int number = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Shot shot = (Shot) item;
                // Image names are 1-based and zero-padded to at least three digits, so the first
                // shot gets "pics/pic_001.png" and shot 1000 gets "pics/pic_1000.png"; getName
                // keeps only the file part, to which the folder prefix is added again.
                JSONObject shotJson = new JSONObject()
                        .put("img",
                        "pics/" + new File(dir,
                        String.format("pics/pic_%03d.png", number))
                        .getName());
                double start = shot.start;
                JSONObject extras = shot.data;
                // Start and end are both written, but renderFilm only reads "end" and derives each
                // shot's start from the previous shot's end.
                JSONObject entry = shotJson.put("start", start).put("end", shot.end).put("move", shot.move).put("text", shot.text);
                // A clip path is written only when the shot's extras mention a clip; renderFilm
                // later refuses to render if that numbered file is missing.
                if (extras.has("clip")) {
                    entry.put("clip",
                            "clips/" + new File(dir,
                            String.format("clips/clip_%03d.mp4", number))
                            .getName());
                }
                // Engine-specific data is copied under the engine's own name, for example a shot's
                // "manga" object, which renderFilm reads back per shot.
                if (engine.length() > 0) {
                    JSONObject engineData = extras.optJSONObject(engine);
                    if (engineData != null) {
                        entry.put(engine, engineData);
                    }
                }
                shotArray.put(entry);
                index = number;
            }
            JSONObject fullJob = job.put("shots", shotArray).put("captions", recipe.captions).put("engine", engine);
            JSONObject captionSheet = recipe.info.optJSONObject("caption_sheet");
            if (captionSheet != null) {
                fullJob.put("caption_sheet", captionSheet);
            }
            if (engine.equals("toon")) {
                fullJob.put("toon", new JSONObject(FilesKt.readText(new File(dir, "toon.json"), Charsets.UTF_8)));
            }
            File jobFile = new File(dir, "job.json");
            // toString(1) indents by one space per level, keeping the file readable without much
            // extra size.
            String text = fullJob.toString(1);
            FilesKt.writeText(jobFile, text, Charsets.UTF_8);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Two lowercase hex digits per byte. The formatter prints negative bytes as their unsigned
     * value, so byte -1 gives "ff" and byte 10 gives "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++) {
            builder.append(String.format("%02x", bytes[index]));
        }
        return builder.toString();
    }

    /**
     * The message is turned into a String only on failure, so building it costs nothing on the
     * normal path.
     */
    public static void checkArgumentMessage(Object message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The template is formatted through lenientFormat only on failure, so callers can pass a cheap
     * template and raw value on hot paths.
     */
    public static void checkArgumentInt(boolean expression, String template, int value) {
        if (expression) {
            return;
        }
        Fail.throwIllegalArgument(lenientFormat(template, value));
    }

    public static void checkArgumentInts(boolean expression, String template, int first, int second) {
        if (expression) {
            return;
        }
        Fail.throwIllegalArgument(lenientFormat(template, first, second));
    }

    public static void checkArgumentLong(boolean expression, String template, long value) {
        if (expression) {
            return;
        }
        Fail.throwIllegalArgument(lenientFormat(template, value));
    }

    public static void checkArgumentObject(boolean expression, String template, Object value) {
        if (expression) {
            return;
        }
        Fail.throwIllegalArgument(lenientFormat(template, value));
    }

    /**
     * Accepts 0 <= index < size. Example: index 5 with size 5 gives "index (5) must be less than
     * size (5)". A negative index is reported without looking at size, while a valid-looking index
     * with a negative size raises IllegalArgumentException instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                Fail.throwIllegalArgument("negative size: " + size);
                return;
            }
            message = lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void requireNonNullValue(Object value) {
        // throws NullPointerException for null
        value.getClass();
    }

    /**
     * Unlike requireNonNullValue, the exception carries the given message.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Position indexes may equal size, since they mark a place between elements; for size 3 the
     * values 0 through 3 pass.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(index, size, "index"));
        }
    }

    /**
     * Accepts 0 <= start <= end <= size. The message names the first bound at fault: start, then
     * end, then their order. Example: start 2, end 1, size 5 gives "end index (1) must not be less
     * than start index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? lenientFormat("end index (%s) must not be less than start index (%s)", end,
                    start) : badPositionIndex(end, size, "end index") : badPositionIndex(start, size, "start index"));
        }
    }

    public static void checkStateMessage(Object message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /**
     * Fails through Fail.throwIllegalState without any message, unlike the variants below.
     */
    public static void checkState(boolean expression) {
        if (expression) {
            return;
        }
        Fail.throwIllegalState();
    }

    /**
     * The state variants mirror the argument checks but report through Fail.throwStateError,
     * formatting the message only on failure.
     */
    public static void checkStateInt(boolean expression, String template, int value) {
        if (expression) {
            return;
        }
        Fail.throwStateError(lenientFormat(template, value));
    }

    public static void checkStateLongs(boolean expression, String template, long first, long second) {
        if (expression) {
            return;
        }
        Fail.throwStateError(lenientFormat(template, first, second));
    }

    public static void checkStateObject(boolean expression, String template, Object value) {
        if (expression) {
            return;
        }
        Fail.throwStateError(lenientFormat(template, value));
    }

    /**
     * With no earlier failure, an exception from close propagates. With an earlier cause, a close
     * failure is attached to that cause as suppressed and dropped, so the caller can rethrow the
     * original error. A null closeable does nothing.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    ExceptionsKt.addSuppressed(cause, closeError);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * An int[] is widened into a new long[]; a long[] is returned as the same array, not a copy,
     * so changes show in the caller's data. Any other value gives null.
     */
    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int index = 0; index < ints.length; index++) {
                longs[index] = ints[index];
            }
            return longs;
        }
        if (serializable instanceof long[]) {
            return (long[]) serializable;
        }
        return null;
    }

    /**
     * Copies until read returns -1 and returns the total byte count. Neither stream is closed
     * here, and an IOException reaches the caller through sneakyThrow even though the method
     * declares none.
     */
    public static final long copyStream(InputStream input, OutputStream output, int bufferSize) {
        try {
            byte[] buffer = new byte[bufferSize];
            int read = input.read(buffer);
            long copied = 0L;
            for (; read >= 0; read = input.read(buffer)) {
                output.write(buffer, 0, read);
                copied += read;
            }
            return copied;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Looks for content providers answering the emoji font action and takes the first one whose
     * application flags have bit 1 set. It builds a font query from that provider's authority,
     * package and signing certificates. It returns null when no provider matches or the package
     * cannot be found.
     */
    public static EmojiFontConfig createEmojiConfig(Context context) {
        // The API 28 and newer platform gets the SignatureReaderApi28 reader; both readers are built
        // with the value 10.
        VoiceService signatureReader = Build.VERSION.SDK_INT >= 28 ? new SignatureReaderApi28(10) : new VoiceService(10);
        PackageManager packageManager = context.getPackageManager();
        AppUtils.requireNonNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        int index = 0;
        Iterator<ResolveInfo> iterator = packageManager.queryIntentContentProviders(intent, 0).iterator();
        EmojiFontConfig none;
        ProviderInfo info;
        // the first provider that belongs to a system app
        while (true) {
            boolean hasNext = iterator.hasNext();
            // none is always null; it is the value returned when no query could be built.
            none = null;
            if (!hasNext) {
                info = null;
                break;
            }
            info = iterator.next().providerInfo;
            // Entries with no provider info are skipped instead of ending the search.
            if (info == null) {
                continue;
            }
            ApplicationInfo applicationInfo = info.applicationInfo;
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                break;
            }
        }
        FontRequest query;
        if (info != null) {
            try {
                String authority = info.authority;
                String packageName = info.packageName;
                Signature[] signatures = signatureReader.getSignatures(packageManager, packageName);
                ArrayList certificates = new ArrayList<>();
                int length = signatures.length;
                for (; index < length; index++) {
                    certificates.add(signatures[index].toByteArray());
                }
                // All signing certificates of the provider form one set, wrapped in a
                // single-element list.
                List certificateSets = Collections.singletonList(certificates);
                query = new FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                query = null;
            }
        } else {
            query = null;
        }
        // A missing provider and a NameNotFoundException both end here with a null config, so the
        // caller must handle null.
        return query != null ? new EmojiFontConfig(new FontQueryLoader(context, query)) : none;
    }

    /**
     * Clamps progress into [0, 1] and evaluates 1 + 2.70158 s^3 + 1.70158 s^2 with s = progress -
     * 1. It gives 0 at the start and 1 at the end, overshooting in between. Example: progress 0.8
     * gives s = -0.2 and about 1.0465.
     */
    public static double easeOutBack(double progress) {
        double shifted = Math.max(0.0, Math.min(1.0, progress)) - 1.0;
        return 1.70158 * shifted * shifted + (2.70158 * shifted * shifted * shifted + 1.0);
    }

    /**
     * Reads job.json from jobDir, turns each shot's end time into a frame range, and attaches
     * captions, voice and the engine's shot models to a VideoExportJob before rendering it into
     * output. It returns the suspension marker when rendering suspends and UNIT otherwise. All
     * failures are rethrown unchanged.
     */
    public static Object renderFilm(Context context, File jobDir, File output, FilmProgressListener progress, Continuation completion) {
        try {
            String jobText = FilesKt.readText(new File(jobDir, "job.json"), Charsets.UTF_8);
            JSONObject job = new JSONObject(jobText);
            int width = job.getInt("w");
            int height = job.getInt("h");
            int fps = job.optInt("fps", 30);
            VideoExportJob film = new VideoExportJob(width, height, fps);
            JSONArray shotArray = job.getJSONArray("shots");
            int shotCount = shotArray.length();
            int shotIndex = 0;
            int startFrame = 0;
            List shots;
            while (true) {
                shots = film.getShots();
                if (shotIndex >= shotCount) {
                    break;
                }
                JSONObject shotJson = shotArray.getJSONObject(shotIndex);
                // Frame ranges follow each other without gaps, and every shot gets at least one
                // frame. Example at 30 fps with ends 1.0, 1.01 and 3.5: frames 0 to 30, then 30 to
                // 31 (round(30.3) = 30 is raised to 31), then 31 to 105.
                int endFrame = Math.max(startFrame + 1, MathKt.roundToInt(shotJson.getDouble("end") * fps));
                String clipPath = shotJson.optString("clip");
                if (clipPath.length() <= 0) {
                    clipPath = null;
                }
                File clip;
                if (clipPath != null) {
                    clip = new File(jobDir, clipPath);
                } else {
                    clip = null;
                }
                // A listed clip that is not a file stops the whole render; the message numbers
                // shots from 1.
                if (clip != null && !clip.isFile()) {
                    Fail.throwStateError("The clip of shot " + (shotIndex + 1) + " is missing - the film was not made.");
                    return null;
                }
                String imagePath = shotJson.optString("img");
                File image = new File(jobDir, imagePath);
                String move = shotJson.optString("move", "static");
                shots.add(new ShotItem(image, startFrame, endFrame, move, clip));
                shotIndex++;
                startFrame = endFrame;
            }
            JSONArray captionArray = job.optJSONArray("captions");
            if (captionArray != null) {
                int captionCount = captionArray.length();
                for (int index = 0; index < captionCount; index++) {
                    JSONObject captionJson = captionArray.getJSONObject(index);
                    double start = captionJson.getDouble("start");
                    double end = captionJson.getDouble("end");
                    String text = captionJson.getString("text");
                    CaptionLine caption = new CaptionLine(start, end, text);
                    film.getCaptions().add(caption);
                }
            }
            String captionStyle = job.optString("caption_style", "simple");
            film.setCaptionStyle(captionStyle);
            film.setCaptionSheet(job.optJSONObject("caption_sheet"));
            String voice = job.optString("voice");
            // An empty voice entry means the film has no voice track.
            if (voice.length() > 0) {
                String voicePath = job.getString("voice");
                film.setVoiceFile(new File(jobDir, voicePath));
            }
            String engine = job.optString("engine");
            film.setEngine(engine);
            // The engine blocks are separate tests on the engine name, so at most one of them
            // matches and builds the film's sourceFactory and sfxWriter.
            boolean isManga = engine.equals("manga");
            List empty = CollectionsKt.emptyList();
            if (isManga) {
                IntProgression range = RangesKt.until(0, shotArray.length());
                ArrayList mangaShots = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntProgressionIterator shotIterator = (IntProgressionIterator) iterator;
                    if (!shotIterator.hasNext()) {
                        break;
                    }
                    JSONObject manga = shotArray.getJSONObject(shotIterator.nextInt()).optJSONObject("manga");
                    // A shot without engine data gets an empty object, so every field below falls
                    // back to its default instead of failing.
                    if (manga == null) {
                        manga = new JSONObject();
                    }
                    JSONArray wordArray = manga.optJSONArray("words");
                    List words;
                    if (wordArray != null) {
                        IntProgression wordRange = RangesKt.until(0, wordArray.length());
                        ArrayList wordList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wordRange, 10));
                        Iterator wordIterator = wordRange.iterator();
                        while (true) {
                            IntProgressionIterator wordIndexes = (IntProgressionIterator) wordIterator;
                            if (!wordIndexes.hasNext()) {
                                break;
                            }
                            JSONObject wordJson = wordArray.getJSONObject(wordIndexes.nextInt());
                            String word = wordJson.optString("w");
                            double spokenAt = wordJson.optDouble("s", 0.0);
                            wordList.add(new TimedWord(word, spokenAt));
                        }
                        words = wordList;
                    } else {
                        words = empty;
                    }
                    JSONArray cornerArray = manga.optJSONArray("corners");
                    List corners;
                    if (cornerArray != null) {
                        IntProgression cornerRange = RangesKt.until(0, cornerArray.length());
                        ArrayList cornerList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cornerRange, 10));
                        Iterator cornerIterator = cornerRange.iterator();
                        while (true) {
                            IntProgressionIterator cornerIndexes = (IntProgressionIterator) cornerIterator;
                            if (!cornerIndexes.hasNext()) {
                                break;
                            }
                            JSONObject cornerJson = cornerArray.getJSONObject(cornerIndexes.nextInt());
                            String text = cornerJson.optString("t");
                            String place = cornerJson.optString("pos", "bl");
                            boolean atTop = place.startsWith("t");
                            boolean red = cornerJson.optBoolean("red");
                            double at = cornerJson.optDouble("at", 0.0);
                            cornerList.add(new CornerSpec(text, atTop, red, at));
                        }
                        corners = cornerList;
                    } else {
                        corners = empty;
                    }
                    ArrayList labels = new ArrayList<>();
                    JSONArray labelArray = manga.optJSONArray("labels");
                    if (labelArray != null) {
                        int labelCount = labelArray.length();
                        for (int index = 0; index < labelCount; index++) {
                            JSONObject labelJson = labelArray.getJSONObject(index);
                            JSONArray toArray = labelJson.optJSONArray("to");
                            JSONArray fromArray = labelJson.optJSONArray("from");
                            // A label needs both "to" and "from" arrays with at least two numbers
                            // each; incomplete labels are silently dropped.
                            if (toArray != null && fromArray != null && (toArray.length() >= 2 && fromArray.length() >= 2)) {
                                String text = labelJson.optString("t");
                                float toX = (float) toArray.getDouble(0);
                                float toY = (float) toArray.getDouble(1);
                                float fromX = (float) fromArray.getDouble(0);
                                float fromY = (float) fromArray.getDouble(1);
                                double at = labelJson.optDouble("at", 0.3);
                                labels.add(new LabelSpec(text, toX, toY, fromX, fromY, at));
                            }
                        }
                    }
                    JSONArray hotArray = manga.optJSONArray("hot");
                    Iterable hotPhrases;
                    if (hotArray != null) {
                        IntProgression hotRange = RangesKt.until(0, hotArray.length());
                        ArrayList hotList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hotRange, 10));
                        hotPhrases = hotList;
                        Iterator hotIterator = hotRange.iterator();
                        while (true) {
                            IntProgressionIterator hotIndexes = (IntProgressionIterator) hotIterator;
                            if (!hotIndexes.hasNext()) {
                                break;
                            }
                            hotList.add(hotArray.optString(hotIndexes.nextInt()));
                        }
                    } else {
                        hotPhrases = empty;
                    }
                    // Hot phrases are split on spaces, tabs and newlines, tokens longer than two
                    // characters are kept, upper-cased in the root locale and trimmed of
                    // surrounding punctuation. Example: "we won!" gives ["WON"]. The length test
                    // runs before trimming, so "ok!" passes and becomes "OK".
                    ArrayList tokens = new ArrayList<>();
                    for (String phrase : (Iterable<String>) hotPhrases) {
                        CollectionsKt.addAll(tokens, StringsKt.split(phrase, new String[]{" ", "\t", "\n"}, false, 0));
                    }
                    ArrayList longTokens = new ArrayList<>();
                    int tokenCount = tokens.size();
                    int tokenIndex = 0;
                    while (tokenIndex < tokenCount) {
                        Object token = tokens.get(tokenIndex);
                        tokenIndex++;
                        if (((String) token).length() > 2) {
                            longTokens.add(token);
                        }
                    }
                    ArrayList hotWords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(longTokens, 10));
                    int longCount = longTokens.size();
                    int longIndex = 0;
                    while (longIndex < longCount) {
                        Object token = longTokens.get(longIndex);
                        longIndex++;
                        String upper = ((String) token).toUpperCase(Locale.ROOT);
                        hotWords.add(StringsKt.trim(upper, '.', ',', '!', '?', '"', '\''));
                    }
                    double duration = manga.optDouble("dur", 1.0);
                    String box = manga.optString("box");
                    double boxAt = manga.optDouble("box_at", 0.4);
                    String pill = manga.optString("pill");
                    String title = manga.optString("title");
                    String subtitle = manga.optString("subtitle");
                    mangaShots.add(new MangaSceneSpec(duration, words, hotWords, box, boxAt, corners, labels, pill, title, subtitle));
                }
                film.setSourceFactory(new ScenePainter(film, mangaShots, 0));
                // Sound effects are on unless the job sets sound_fx to false; the manga sound plan
                // takes each shot's start in seconds, e.g. frame 45 at 30 fps gives 1.5.
                if (job.optBoolean("sound_fx", true)) {
                    ArrayList startTimes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shots, 10));
                    int count = shots.size();
                    int cursor = 0;
                    while (cursor < count) {
                        Object shot = shots.get(cursor);
                        cursor++;
                        startTimes.add(Double.valueOf((double) ((ShotItem) shot).startFrame / fps));
                    }
                    film.setSfxWriter(new SoundPlan(startTimes, film));
                }
            }
            if (film.getEngine().equals("doodle")) {
                IntProgression range = RangesKt.until(0, shotArray.length());
                ArrayList doodleShots = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntProgressionIterator shotIterator = (IntProgressionIterator) iterator;
                    if (!shotIterator.hasNext()) {
                        break;
                    }
                    int index = shotIterator.nextInt();
                    JSONObject doodle = shotArray.getJSONObject(index).optJSONObject("doodle");
                    if (doodle == null) {
                        doodle = new JSONObject();
                    }
                    // Without "dur", a doodle shot lasts as long as its frame range, converted to
                    // seconds.
                    double duration = doodle.optDouble("dur",
                            (double) (((ShotItem) shots.get(index)).endFrame - ((ShotItem) shots.get(index)).startFrame) / fps);
                    JSONArray wordArray = doodle.optJSONArray("words");
                    List words;
                    if (wordArray != null) {
                        IntProgression wordRange = RangesKt.until(0, wordArray.length());
                        ArrayList wordList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wordRange, 10));
                        Iterator wordIterator = wordRange.iterator();
                        while (true) {
                            IntProgressionIterator wordIndexes = (IntProgressionIterator) wordIterator;
                            if (!wordIndexes.hasNext()) {
                                break;
                            }
                            JSONObject wordJson = wordArray.getJSONObject(wordIndexes.nextInt());
                            String word = wordJson.optString("w");
                            double spokenAt = wordJson.optDouble("s", 0.0);
                            wordList.add(new DoodleWord(word, spokenAt));
                        }
                        words = wordList;
                    } else {
                        words = empty;
                    }
                    JSONArray clockArray = doodle.optJSONArray("clock");
                    // The default reveal time is 45% of the duration, capped at 1.2 s: 2 s gives
                    // 0.9 and 4 s gives 1.2.
                    double at = doodle.optDouble("at", Math.min(0.45 * duration, 1.2));
                    String section = doodle.optString("section");
                    boolean newSection = doodle.optBoolean("new_section");
                    String label = doodle.optString("label");
                    String hand = doodle.optString("hand");
                    String stamp = doodle.optString("stamp");
                    String bubble = doodle.optString("bubble");
                    String mark = doodle.optString("mark");
                    String time = doodle.optString("time");
                    // The two clock values default to 300 and 60 independently, so a one-element
                    // array keeps the second default.
                    double clockFirst = 300.0;
                    if (clockArray != null) {
                        clockFirst = clockArray.optDouble(0, 300.0);
                    }
                    float clockFirstValue = (float) clockFirst;
                    double clockSecond = 60.0;
                    if (clockArray != null) {
                        clockSecond = clockArray.optDouble(1, 60.0);
                    }
                    doodleShots.add(new DoodleShot(duration, words, at, section, newSection, label, hand, stamp, bubble, mark, time, clockFirstValue,
                            (float) clockSecond));
                }
                film.setSourceFactory(new ScenePainter(film, doodleShots, 1));
                if (job.optBoolean("sound_fx", true)) {
                    film.setSfxWriter(new SoundPlan(film, doodleShots, 1));
                }
            }
            if (film.getEngine().equals("caseboard")) {
                IntProgression range = RangesKt.until(0, shotArray.length());
                ArrayList caseShots = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntProgressionIterator shotIterator = (IntProgressionIterator) iterator;
                    if (!shotIterator.hasNext()) {
                        break;
                    }
                    int index = shotIterator.nextInt();
                    JSONObject caseboard = shotArray.getJSONObject(index).optJSONObject("caseboard");
                    if (caseboard == null) {
                        caseboard = new JSONObject();
                    }
                    double shotSeconds = (double) (((ShotItem) shots.get(index)).endFrame - ((ShotItem) shots.get(index)).startFrame) / fps;
                    boolean isLast = index == shotArray.length() - 1;
                    String kind = CommonUtils.stringOrEmpty(caseboard, "kind");
                    boolean known = CaseboardData.KINDS.contains(kind);
                    // unknown kinds, a wall before the last shot and empty words or titles become a pin
                    checkKind: {
                        // Example with five shots: kind "wall" on the last shot stays a wall,
                        // while on the second shot it becomes a pin.
                        if (known && (!equal(kind, "wall") || isLast)) {
                            if (equal(kind, "word")) {
                                String word = CommonUtils.stringOrEmpty(caseboard, "word");
                                if (StringsKt.isBlank(word)) {
                                    kind = "pin";
                                    break checkKind;
                                }
                            }
                            if (equal(kind, "title")) {
                                String title = CommonUtils.stringOrEmpty(caseboard, "title");
                                if (StringsKt.isBlank(title)) {
                                    kind = "pin";
                                }
                            }
                        } else {
                            kind = "pin";
                        }
                    }
                    JSONObject cardJson = caseboard.optJSONObject("card");
                    CaseCard card;
                    if (cardJson != null) {
                        String small;
                        // A JSON null field becomes an empty string instead of the text that
                        // optString would give for it.
                        if (cardJson.isNull("small")) {
                            small = "";
                        } else {
                            small = cardJson.optString("small");
                        }
                        String big;
                        if (cardJson.isNull("big")) {
                            big = "";
                        } else {
                            big = cardJson.optString("big");
                        }
                        String red;
                        if (cardJson.isNull("red")) {
                            red = "";
                        } else {
                            red = cardJson.optString("red");
                        }
                        card = new CaseCard(small, big, red, 1);
                        // A card with neither small nor big text is dropped even if it has red
                        // text.
                        if (small.length() <= 0 && big.length() <= 0) {
                            card = null;
                        }
                    } else {
                        card = null;
                    }
                    JSONArray tagArray = caseboard.optJSONArray("tags");
                    List tags;
                    if (tagArray != null) {
                        IntProgression tagRange = RangesKt.until(0, tagArray.length());
                        ArrayList allTags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tagRange, 10));
                        Iterator tagIterator = tagRange.iterator();
                        while (true) {
                            IntProgressionIterator tagIndexes = (IntProgressionIterator) tagIterator;
                            if (!tagIndexes.hasNext()) {
                                break;
                            }
                            allTags.add(tagArray.optString(tagIndexes.nextInt()));
                        }
                        ArrayList filledTags = new ArrayList<>();
                        int tagCount = allTags.size();
                        int tagIndex = 0;
                        while (tagIndex < tagCount) {
                            Object tag = allTags.get(tagIndex);
                            tagIndex++;
                            String tagText = (String) tag;
                            // Empty tags are removed so the painter never draws an empty tag.
                            if (tagText.length() > 0) {
                                filledTags.add(tag);
                            }
                        }
                        tags = filledTags;
                    } else {
                        tags = empty;
                    }
                    ArrayList arrows = new ArrayList<>();
                    JSONArray arrowArray = caseboard.optJSONArray("arrows");
                    if (arrowArray != null) {
                        int arrowCount = arrowArray.length();
                        for (int arrowIndex = 0; arrowIndex < arrowCount; arrowIndex++) {
                            JSONObject arrowJson = arrowArray.optJSONObject(arrowIndex);
                            if (arrowJson != null) {
                                JSONArray toArray = arrowJson.optJSONArray("to");
                                if (toArray != null) {
                                    String checkText;
                                    if (arrowJson.isNull("t")) {
                                        checkText = "";
                                    } else {
                                        checkText = arrowJson.optString("t");
                                    }
                                    // An arrow needs non-empty text and a "to" array of at least
                                    // two entries; non-numeric coordinates default to 0.5, the
                                    // middle.
                                    if (checkText.length() != 0 && toArray.length() >= 2) {
                                        String arrowText;
                                        if (arrowJson.isNull("t")) {
                                            arrowText = "";
                                        } else {
                                            arrowText = arrowJson.optString("t");
                                        }
                                        float toX = (float) toArray.optDouble(0, 0.5);
                                        float toY = (float) toArray.optDouble(1, 0.5);
                                        double at = arrowJson.optDouble("at", 1.0);
                                        arrows.add(new CaseArrow(arrowText, toX, toY, at));
                                    }
                                }
                            }
                        }
                    }
                    // The default duration is the shot's frame length plus 0.05 s.
                    double duration = caseboard.optDouble("dur", shotSeconds + 0.05);
                    String caption = CommonUtils.stringOrEmpty(caseboard, "caption");
                    String title = CommonUtils.stringOrEmpty(caseboard, "title");
                    String subtitle = CommonUtils.stringOrEmpty(caseboard, "subtitle");
                    String script = CommonUtils.stringOrEmpty(caseboard, "script");
                    String word = CommonUtils.stringOrEmpty(caseboard, "word");
                    String name = CommonUtils.stringOrEmpty(caseboard, "name");
                    String tab = CommonUtils.stringOrEmpty(caseboard, "tab");
                    if (tab.length() == 0) {
                        tab = "CASE FILE";
                    }
                    String sticky = CommonUtils.stringOrEmpty(caseboard, "sticky");
                    double stickyAt = caseboard.optDouble("sticky_at", 0.9);
                    String stamp = CommonUtils.stringOrEmpty(caseboard, "stamp");
                    double stampAt = caseboard.optDouble("stamp_at", 1.2);
                    double cardAt = caseboard.optDouble("card_at", 0.6);
                    caseShots.add(new CaseShot(duration, kind, caption, title, subtitle, script, word, name, tab, sticky, stickyAt, tags, stamp,
                            stampAt, card, cardAt, arrows));
                }
                film.setSourceFactory(new ScenePainter(film, caseShots, 2));
                if (job.optBoolean("sound_fx", true)) {
                    film.setSfxWriter(new SoundPlan(film, caseShots, 2));
                }
            }
            // Compare shots default their duration to the shot's frame length, their graphic
            // duration to that duration, and their reveal time to 40% of the graphic duration,
            // capped at 1 s.
            if (film.getEngine().equals("techcompare")) {
                IntProgression range = RangesKt.until(0, shotArray.length());
                ArrayList compareShots = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntProgressionIterator shotIterator = (IntProgressionIterator) iterator;
                    if (!shotIterator.hasNext()) {
                        break;
                    }
                    int index = shotIterator.nextInt();
                    JSONObject compare = shotArray.getJSONObject(index).optJSONObject("techcompare");
                    if (compare == null) {
                        compare = new JSONObject();
                    }
                    double duration = compare.optDouble("dur",
                            (double) (((ShotItem) shots.get(index)).endFrame - ((ShotItem) shots.get(index)).startFrame) / fps);
                    double graphicDuration = compare.optDouble("gdur", duration);
                    JSONObject tableJson = compare.optJSONObject("table");
                    TableSpec table;
                    if (tableJson != null) {
                        JSONArray rowArray = tableJson.optJSONArray("rows");
                        JSONArray columnArray = tableJson.optJSONArray("cols");
                        List tableColumns;
                        if (columnArray != null) {
                            IntProgression columnRange = RangesKt.until(0, columnArray.length());
                            ArrayList columnList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(columnRange, 10));
                            Iterator columnIterator = columnRange.iterator();
                            while (true) {
                                IntProgressionIterator columnIndexes = (IntProgressionIterator) columnIterator;
                                if (!columnIndexes.hasNext()) {
                                    break;
                                }
                                columnList.add(columnArray.optString(columnIndexes.nextInt()));
                            }
                            tableColumns = columnList;
                        } else {
                            tableColumns = empty;
                        }
                        List tableRows;
                        if (rowArray != null) {
                            IntProgression rowRange = RangesKt.until(0, rowArray.length());
                            ArrayList rowList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rowRange, 10));
                            Iterator rowIterator = rowRange.iterator();
                            while (true) {
                                IntProgressionIterator rowIndexes = (IntProgressionIterator) rowIterator;
                                if (!rowIndexes.hasNext()) {
                                    break;
                                }
                                JSONArray cellArray = rowArray.optJSONArray(rowIndexes.nextInt());
                                Object row;
                                if (cellArray != null) {
                                    IntProgression cellRange = RangesKt.until(0, cellArray.length());
                                    ArrayList cells = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cellRange, 10));
                                    row = cells;
                                    Iterator cellIterator = cellRange.iterator();
                                    while (true) {
                                        IntProgressionIterator cellIndexes = (IntProgressionIterator) cellIterator;
                                        if (!cellIndexes.hasNext()) {
                                            break;
                                        }
                                        cells.add(cellArray.optString(cellIndexes.nextInt()));
                                    }
                                } else {
                                    row = empty;
                                }
                                rowList.add(row);
                            }
                            tableRows = rowList;
                        } else {
                            tableRows = empty;
                        }
                        // A missing "hl" gives 0, so a table highlights its first row unless told
                        // otherwise.
                        int highlight = tableJson.optInt("hl");
                        boolean isNew = tableJson.optBoolean("new");
                        boolean continued = tableJson.optBoolean("cont");
                        table = new TableSpec(tableColumns, tableRows, highlight, isNew, continued);
                    } else {
                        table = null;
                    }
                    JSONObject barsJson = compare.optJSONObject("bars");
                    BarsSpec bars;
                    if (barsJson != null) {
                        JSONArray valueArray = barsJson.optJSONArray("values");
                        JSONArray barColumnArray = barsJson.optJSONArray("cols");
                        List barColumns;
                        if (barColumnArray != null) {
                            IntProgression columnRange = RangesKt.until(0, barColumnArray.length());
                            ArrayList columnList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(columnRange, 10));
                            Iterator columnIterator = columnRange.iterator();
                            while (true) {
                                IntProgressionIterator columnIndexes = (IntProgressionIterator) columnIterator;
                                if (!columnIndexes.hasNext()) {
                                    break;
                                }
                                columnList.add(barColumnArray.optString(columnIndexes.nextInt()));
                            }
                            barColumns = columnList;
                        } else {
                            barColumns = empty;
                        }
                        int valueCount;
                        if (valueArray != null) {
                            valueCount = valueArray.length();
                        } else {
                            valueCount = 0;
                        }
                        double[] values = new double[valueCount];
                        for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                            values[valueIndex] = valueArray.optDouble(valueIndex, 0.0);
                        }
                        JSONArray shownArray = barsJson.optJSONArray("shown");
                        List shown;
                        if (shownArray != null) {
                            IntProgression shownRange = RangesKt.until(0, shownArray.length());
                            ArrayList shownList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shownRange, 10));
                            Iterator shownIterator = shownRange.iterator();
                            while (true) {
                                IntProgressionIterator shownIndexes = (IntProgressionIterator) shownIterator;
                                if (!shownIndexes.hasNext()) {
                                    break;
                                }
                                shownList.add(shownArray.optString(shownIndexes.nextInt()));
                            }
                            shown = shownList;
                        } else {
                            shown = empty;
                        }
                        int best = barsJson.optInt("best");
                        String head = barsJson.optString("head");
                        bars = new BarsSpec(barColumns, values, shown, best, head);
                    } else {
                        bars = null;
                    }
                    JSONArray imageArray = compare.optJSONArray("imgs");
                    List images;
                    if (imageArray != null) {
                        IntProgression imageRange = RangesKt.until(0, imageArray.length());
                        ArrayList imageList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(imageRange, 10));
                        images = imageList;
                        Iterator imageIterator = imageRange.iterator();
                        while (true) {
                            IntProgressionIterator imageIndexes = (IntProgressionIterator) imageIterator;
                            if (!imageIndexes.hasNext()) {
                                break;
                            }
                            // Image indexes that are not numbers default to the shot's own index,
                            // and an empty or missing list becomes just that index, so
                            // pickShotImage always has at least one entry.
                            imageList.add(Integer.valueOf(imageArray.optInt(imageIndexes.nextInt(), index)));
                        }
                        if (imageList.isEmpty()) {
                            images = null;
                        }
                        if (images == null) {
                            images = CollectionsKt.listOf(index);
                        }
                    } else {
                        images = CollectionsKt.listOf(index);
                    }
                    JSONArray nameTimeArray = compare.optJSONArray("name_t");
                    List nameTimes;
                    if (nameTimeArray != null) {
                        IntProgression timeRange = RangesKt.until(0, nameTimeArray.length());
                        ArrayList timeList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(timeRange, 10));
                        Iterator timeIterator = timeRange.iterator();
                        while (true) {
                            IntProgressionIterator timeIndexes = (IntProgressionIterator) timeIterator;
                            if (!timeIndexes.hasNext()) {
                                break;
                            }
                            timeList.add(Double.valueOf(nameTimeArray.optDouble(timeIndexes.nextInt(), 0.0)));
                        }
                        nameTimes = timeList;
                    } else {
                        nameTimes = empty;
                    }
                    String kind = compare.optString("kind", "scene");
                    // a table or bar chart without usable data falls back to the plain scene
                    if (equal(kind, "table")) {
                        if (table != null) {
                            List rowList = table.rows;
                            // A table is kept only with rows, columns and a highlight inside the
                            // rows; for example three rows with hl 3 fall back to "scene".
                            if (!rowList.isEmpty() && !table.columns.isEmpty()) {
                                int rowCount = rowList.size();
                                int highlight = table.highlight;
                                if (highlight < 0 || highlight >= rowCount) {
                                    kind = "scene";
                                }
                            } else {
                                kind = "scene";
                            }
                        } else {
                            kind = "scene";
                        }
                    }
                    if (equal(kind, "bars")) {
                        if (bars != null) {
                            double[] values = bars.values;
                            // Bars need at least one value and at least as many column names and
                            // shown labels as values.
                            if (values.length == 0 || bars.columns.size() < values.length || bars.shown.size() < values.length) {
                                kind = "scene";
                            }
                        } else {
                            kind = "scene";
                        }
                    }
                    double offset = compare.optDouble("off", 0.0);
                    double at = compare.optDouble("at", Math.min(graphicDuration * 0.4, 1.0));
                    String section = compare.optString("section");
                    boolean whoosh = compare.optBoolean("whoosh");
                    List names = AppUtils.jsonArrayToList(compare.optJSONArray("names"));
                    String text = compare.optString("text");
                    String symbol = compare.optString("symbol");
                    String chip = compare.optString("chip");
                    boolean good = compare.optBoolean("good", true);
                    String tag = compare.optString("tag");
                    // The same validity test clears bar data for every kind, so a SceneSpec
                    // never carries bars that would fail it.
                    if (bars == null || bars.values.length == 0 || bars.columns.size() < bars.values.length || bars.shown.size() < bars.values.length) {
                        bars = null;
                    }
                    List badges = AppUtils.jsonArrayToList(compare.optJSONArray("badges"));
                    List columns = AppUtils.jsonArrayToList(compare.optJSONArray("cols"));
                    compareShots.add(new SceneSpec(kind, duration, offset, graphicDuration, at, section, whoosh, images, names,
                            nameTimes, text, symbol, chip, good, tag, table, bars, badges, columns));
                }
                film.setSourceFactory(new ScenePainter(film, compareShots, 3));
                if (job.optBoolean("sound_fx", true)) {
                    film.setSfxWriter(new SoundPlan(film, compareShots, 3));
                }
            }
            if (film.getEngine().equals("toon")) {
                JSONObject toon = job.getJSONObject("toon");
                String propsPath = toon.getString("props");
                // The props path is resolved against jobDir; its "frames" count is required, and a
                // missing key makes the render fail.
                String propsText = FilesKt.readText(FilesKt.resolve(jobDir, propsPath), Charsets.UTF_8);
                film.setDurationOverride(new JSONObject(propsText).getInt("frames"));
                JSONArray dumpArray = toon.optJSONArray("dump");
                Set dumpFrames;
                if (dumpArray != null) {
                    IntProgression dumpRange = RangesKt.until(0, dumpArray.length());
                    ArrayList dumpList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dumpRange, 10));
                    Iterator dumpIterator = dumpRange.iterator();
                    while (true) {
                        IntProgressionIterator dumpIndexes = (IntProgressionIterator) dumpIterator;
                        if (!dumpIndexes.hasNext()) {
                            break;
                        }
                        dumpList.add(Integer.valueOf(dumpArray.getInt(dumpIndexes.nextInt())));
                    }
                    dumpFrames = CollectionsKt.toSet(dumpList);
                } else {
                    // Without a dump list, an empty set is used.
                    dumpFrames = SetsKt.emptySet();
                }
                film.setOverlayProvider(new PageViewFactory(toon, propsText, film, jobDir, dumpFrames));
                String sound = toon.optString("sound");
                // Toon sound needs both a named sound file and sound effects enabled.
                if (sound.length() > 0 && job.optBoolean("sound_fx", true)) {
                    film.setSfxWriter(new ExportTask(sound, jobDir, 1));
                }
            }
            Object outcome = film.export(context, output, progress, completion);
            // The suspension marker is passed up unchanged so the caller can resume later; any
            // finished render returns UNIT, whatever render's own value was.
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Marks every open cell reachable from the image border and returns how many were reached.
    public static int floodFillFromEdges(boolean[] open, int width, int height, boolean[] visited, int[] stack) {
        // A four-way fill that uses visited as both input and output: cells already marked are
        // neither entered nor counted, so the caller must pass a fresh array when a full count is
        // wanted. stack must hold width*height entries, and each cell is pushed at most once
        // because it is marked when pushed.
        int cellCount = width * height;
        int filled = 0;
        int top = 0;
        for (int x = 0; x < width; x++) {
            // Seeds the top and bottom rows; with width 4 and height 3, x = 1 gives cells 1 and 9.
            // For a one-row image both entries are the same cell, and the visited check keeps it
            // from being pushed twice.
            int[] edgeCells = {x, (height - 1) * width + x};
            for (int side = 0; side < 2; side++) {
                int cell = edgeCells[side];
                if (open[cell] && !visited[cell]) {
                    visited[cell] = true;
                    stack[top] = cell;
                    top++;
                }
            }
        }
        // Then seeds the left and right columns; the corners were already seeded by the row loop,
        // so visited skips them here.
        for (int y = 0; y < height; y++) {
            int[] edgeCells = new int[2];
            int rowStart = y * width;
            edgeCells[0] = rowStart;
            edgeCells[1] = rowStart + width - 1;
            for (int side = 0; side < 2; side++) {
                int cell = edgeCells[side];
                if (open[cell] && !visited[cell]) {
                    visited[cell] = true;
                    stack[top] = cell;
                    top++;
                }
            }
        }
        // Each popped cell is counted once, so filled ends up as the number of open cells
        // reachable from the border.
        while (top > 0) {
            int last = top - 1;
            int cell = stack[last];
            filled++;
            int column = cell % width;
            // the left neighbour reuses the popped slot
            if (column > 0) {
                int left = cell - 1;
                if (open[left] && !visited[left]) {
                    visited[left] = true;
                    stack[last] = left;
                } else {
                    top = last;
                }
            } else {
                top = last;
            }
            // Column checks stop the fill from wrapping from one row's edge onto the next row.
            if (column < width - 1) {
                int right = cell + 1;
                if (open[right] && !visited[right]) {
                    visited[right] = true;
                    stack[top] = right;
                    top++;
                }
            }
            // cell >= width excludes the top row and cell < cellCount - width excludes the bottom
            // row, so above and below never go out of bounds.
            if (cell >= width) {
                int above = cell - width;
                if (open[above] && !visited[above]) {
                    visited[above] = true;
                    stack[top] = above;
                    top++;
                }
            }
            if (cell < cellCount - width) {
                int below = cell + width;
                if (open[below] && !visited[below]) {
                    visited[below] = true;
                    stack[top] = below;
                    top++;
                }
            }
        }
        return filled;
    }

    /**
     * The generic cast is erased at run time, so any Throwable, checked ones included, is thrown
     * unchanged without wrapping; the return type lets callers write throw sneakyThrow(e) to end a
     * code path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
