/*
 * Talks to a small set of text-to-speech web services. It orders a voice clip, polls the order
 * until an audio link appears, downloads the audio, and later joins several clips into one WAV,
 * turning error answers into VoiceServiceException messages drawn from a config JSON's words table. Voice
 * pickers are filled from the services' voice lists and from the narrators in the same config.
 * Separately, it finds ink shapes on white paper in a bitmap and works out the timing of doodle
 * overlays for a DoodleShot. The network helpers block, share no state, and poll a keepGoing
 * callback between steps, while instances only carry a kind number that selects what the callback
 * methods at the end do.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

// Voice-over requests to the voice services, voice lists, and image and overlay helpers.
// Its instances also serve as small stand-in callbacks, told apart by their kind.
public class VoiceService implements MenuPresenterCallback, WebViewProviderFactory, DiagnosticsCallback, CoroutineContext.Key {

    public static VoiceService instance;
    /**
     * Each shared instance differs only in kind, which picks what onDiagnosticReceived, onResultReceived and toString do; the
     * instance of kind 6 prints as kotlin.Unit.
     */
    public static final VoiceService INSTANCE_0 = new VoiceService(0);
    public static final VoiceService INSTANCE_1 = new VoiceService(1);
    /**
     * Returned by getWebViewFeatures() on every call, so all callers share this one zero-length array.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final VoiceService INSTANCE_3 = new VoiceService(3);
    public static final VoiceService INSTANCE_4 = new VoiceService(4);
    public static final VoiceService INSTANCE_5 = new VoiceService(5);
    public static final VoiceService UNIT = new VoiceService(6);
    public static final VoiceService INSTANCE_7 = new VoiceService(7);
    public final int kind;

    /**
     * Hashes the text's bytes, encoded with Charsets.UTF_8, with SHA-1 and writes each of the 20 digest
     * bytes as two lowercase hex digits, giving 40 characters; %02x formats a Byte as its unsigned
     * value, so 0x0A gives 0a and -1 gives ff.
     */
    public static String sha1Hex(String text) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        byte[] hash = digest.digest(bytes);
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int count = 0;
        for (byte b : hash) {
            count++;
            if (count > 1) {
                builder.append("");
            }
            builder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        builder.append("");
        return builder.toString();
    }

    // Orders a voice clip, polls the task until its audio is ready and downloads it to outFile.
    // Returns the credit cost reported by the service.
    public static long makeVoiceClip(JSONObject config, String base, String apiKey, String voiceId, String modelId,
            JSONObject voiceSettings, String text, File outFile, JSONObject options, Function0 keepGoing) {
        // The order id is kept in a side file next to the output, e.g. voice3.mp3.task, so that a
        // later call or attempt can resume polling an existing order instead of placing a new one.
        String taskPath = outFile.getPath() + ".task";
        File taskFile = new File(taskPath);
        // A task ordered less than 20 hours ago is picked up again instead of ordering a new one.
        File savedTask;
        if (taskFile.isFile() && System.currentTimeMillis() - taskFile.lastModified() < 72000000L) {
            savedTask = taskFile;
        } else {
            savedTask = null;
        }
        String taskId;
        // When there is no fresh side file or the saved id is empty, taskId stays null, which
        // makes the first attempt order a new clip.
        if (savedTask == null || (taskId = StringsKt.trim(FilesKt.readText(savedTask, Charsets.UTF_8)).toString()) == null || taskId.length() <= 0) {
            taskId = null;
        }
        // attempts counts retryable failures only; with 0 or less the loop never runs and the
        // generic net message is thrown at the end.
        int attempts = options.optInt("attempts", 3);
        int attempt = 0;
        Throwable lastError = null;
        // taskId survives across attempts, so a network failure while polling resumes the same
        // order on the next attempt; only a 404 clears it and makes the next attempt order again.
        while (attempt < attempts) {
            try {
                if (taskId == null) {
                    JSONObject request = new JSONObject().put("text", text).put("voice_id", voiceId)
                            .put("model_id", modelId);
                    // An empty voice_settings object is left out of the request entirely.
                    if (voiceSettings.length() > 0) {
                        request.put("voice_settings", voiceSettings);
                    }
                    ApiResponse created = sendApiRequest(config, base, "POST", "/v3/text-to-speech", apiKey, request);
                    // A non-200 status or a body without success true goes to throwApiError, which
                    // always throws a VoiceServiceException, so such answers end the call at once without
                    // using further attempts and the throw null below is never reached.
                    if (created.status != 200 || !created.body.optBoolean("success")) {
                        throwApiError(config, created);
                        throw null;
                    }
                    taskId = created.body.getString("task_id");
                    // The id is passed to FilesKt.writeText together with taskFile, the same file that is
                    // checked at the top of the next call and deleted once the order is done or
                    // gone.
                    FilesKt.writeText(taskFile, taskId, Charsets.UTF_8);
                }
                // The deadline restarts on every attempt: with timeout 600 one attempt may poll
                // for ten minutes, so three attempts can take about half an hour in total.
                long deadline = options.optInt("timeout", 600) * 1000L + System.currentTimeMillis();
                long creditCost = 0L;
                String audioUrl = "";
                while (audioUrl.length() == 0) {
                    checkCancelled(keepGoing);
                    // The cancel check comes before each request, so a cancelled job sends no
                    // further poll.
                    ApiResponse task = getApi(config, base, "/v3/task/" + taskId, apiKey);
                    int status = task.status;
                    // A 404 means the order is gone: the side file and id are dropped and this
                    // IOException is caught below as a retryable failure, so the next attempt
                    // orders a fresh clip.
                    if (status == 404) {
                        taskFile.delete();
                        taskId = null;
                        throw new IOException("the order was not found");
                    }
                    if (status != 200) {
                        throwApiError(config, task);
                        throw null;
                    }
                    String taskStatus = task.body.optString("status");
                    String lowerStatus = taskStatus.toLowerCase(Locale.ROOT);
                    // Failure states are matched after lower-casing with Locale.ROOT, so FAILED or
                    // Error also end the job; the side file is removed so the next call does not
                    // resume the failed order, and this VoiceServiceException is not retried.
                    if (CollectionsKt.listOf(new String[]{"error", "failed", "failure"}).contains(lowerStatus)) {
                        taskFile.delete();
                        String template = wordOrDefault(config, "failed", "The voice could not be made: %s");
                        String reason = task.body.optString("error_message");
                        // An empty error_message is replaced by fixed text, so the reason handed
                        // to StringsKt.replace for the %s placeholder is never empty.
                        if (reason.length() == 0) {
                            reason = "the service gave no reason";
                        }
                        throw new VoiceServiceException(StringsKt.replace(template, "%s", reason, false));
                    }
                    JSONObject metadata = task.body.optJSONObject("metadata");
                    if (metadata != null) {
                        audioUrl = metadata.optString("audio_url");
                        if (audioUrl != null) {
                            // A link that does not start with http counts as not ready yet rather
                            // than as a failure, so polling goes on until the deadline.
                            if (!audioUrl.startsWith("http")) {
                                audioUrl = null;
                            }
                            if (audioUrl == null) {
                                audioUrl = "";
                            }
                        } else {
                            audioUrl = "";
                        }
                    } else {
                        audioUrl = "";
                    }
                    // credit_cost is read on every poll; the value returned is the one from the
                    // answer that carried the audio link, or 0 when the field is absent.
                    creditCost = task.body.optLong("credit_cost");
                    if (audioUrl.length() == 0) {
                        // The deadline is checked only after an answer without audio, so the poll
                        // just before it still counts. Passing it throws the slow message as a
                        // VoiceServiceException, which is not retried.
                        if (System.currentTimeMillis() > deadline) {
                            throw new VoiceServiceException(wordOrDefault(config, "slow",
                                    "The voice is still being made. Start again in a minute."));
                        }
                        // poll defaults to 3 seconds, and keepGoing is consulted throughout the
                        // wait.
                        sleepCancellable(options.optInt("poll", 3) * 1000L, keepGoing);
                    }
                }
                // The side file is deleted only after downloadAudio has put the complete file in
                // place; a failed download keeps the id, so the retry skips ordering, polls the
                // same order and fetches its link again.
                downloadAudio(outFile, audioUrl);
                taskFile.delete();
                return creditCost;
            } catch (VoiceServiceException e) {
                throw e;
            } catch (CancellationException e) {
                throw e;
            } catch (Exception e) {
                lastError = e;
                Log.i("SFM", "ui: voice piece try failed (" + e.getMessage() + ")");
                sleepCancellable(2000L, keepGoing);
                attempt++;
            }
        }
        String message;
        // After the last attempt the last failure's own message is used, which for network errors
        // is already the configured net word set by sendApiRequest; only a failure without a
        // message, or no attempt at all, falls back here.
        if (lastError == null || (message = lastError.getMessage()) == null) {
            message = wordOrDefault(config, "net", "The voice service could not be reached.");
        }
        throw new VoiceServiceException(message);
    }

    // Separates the ink from the white paper and returns up to four ink masks, the largest first.
    // Returns null when less than 35% of the picture is paper reached from its border.
    public static MaskLayout extractInkMask(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        // The longer side is brought down to at most 960 pixels and never enlarged: 1920 by 1080
        // gets scale 0.5 and becomes 960 by 540, while 600 by 400 keeps scale 1. All masks and the
        // returned width and height are in this reduced grid, not in the bitmap's own size.
        float scale = Math.min(1.0F, 960.0F / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, MathKt.roundToInt(bitmap.getWidth() * scale));
        int height = Math.max(1, MathKt.roundToInt(bitmap.getHeight() * scale));
        if (scale < 1.0F) {
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only the temporary scaled copy is recycled; the caller's bitmap stays usable.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        // Bright pixels with little colour count as paper.
        boolean[] paper = new boolean[pixelCount];
        for (int p = 0; p < pixelCount; p++) {
            int color = pixels[p];
            int red = (color >> 16) & 255;
            int green = (color >> 8) & 255;
            int blue = color & 255;
            int darkest = Math.min(red, Math.min(green, blue));
            int brightest = Math.max(red, Math.max(green, blue));
            // A pixel is paper when every channel exceeds 232 and the channels differ by less than
            // 18: (240, 245, 250) passes, (235, 240, 255) fails on its spread of 20, and any mid
            // grey fails on brightness.
            paper[p] = darkest > 232 && brightest - darkest < 18;
        }
        // Flood the paper in from the border; what it does not reach is ink.
        boolean[] background = new boolean[pixelCount];
        // A stack of pixelCount entries is enough, because a pixel is marked background as it is
        // pushed and so is pushed at most once; the same array is reused later for labelling.
        int[] stack = new int[pixelCount];
        int stackSize = 0;
        for (int x = 0; x < width; x++) {
            // Top and bottom rows are seeded here and the left and right columns below; the
            // background check keeps a corner, or a one-row picture, from being pushed twice.
            for (int index : new int[]{x, ((height - 1) * width) + x}) {
                if (paper[index] && !background[index]) {
                    background[index] = true;
                    stack[stackSize] = index;
                    stackSize++;
                }
            }
        }
        for (int y = 0; y < height; y++) {
            int rowStart = width * y;
            for (int index : new int[]{rowStart, (rowStart + width) - 1}) {
                if (paper[index] && !background[index]) {
                    background[index] = true;
                    stack[stackSize] = index;
                    stackSize++;
                }
            }
        }
        int backgroundCount = 0;
        // Each pass takes the top pixel and counts it. If its left neighbour is fresh paper, that
        // neighbour overwrites the slot instead of a pop, otherwise the slot is popped; the right,
        // upper and lower neighbours are then pushed. Every background pixel is counted exactly
        // once, so backgroundCount ends as their number.
        while (stackSize > 0) {
            int top = stackSize - 1;
            int index = stack[top];
            backgroundCount++;
            int x = index % width;
            if (x <= 0 || !paper[index - 1] || background[index - 1]) {
                stackSize = top;
            } else {
                background[index - 1] = true;
                stack[top] = index - 1;
            }
            if (x < width - 1) {
                int right = index + 1;
                if (paper[right] && !background[right]) {
                    background[right] = true;
                    stack[stackSize] = right;
                    stackSize++;
                }
            }
            if (index >= width) {
                int up = index - width;
                if (paper[up] && !background[up]) {
                    background[up] = true;
                    stack[stackSize] = up;
                    stackSize++;
                }
            }
            if (index < pixelCount - width) {
                int down = index + width;
                if (paper[down] && !background[down]) {
                    background[down] = true;
                    stack[stackSize] = down;
                    stackSize++;
                }
            }
        }
        double total = pixelCount;
        // Less than 35% paper connected to the border means the picture is not ink on a white
        // sheet; for 960 by 540, which is 518400 pixels, at least 181440 must be reached.
        if (backgroundCount / total < 0.35d) {
            return null;
        }
        byte[] mask = new byte[pixelCount];
        for (int p = 0; p < pixelCount; p++) {
            // Whatever the flood did not reach is ink, including white holes fully enclosed by
            // strokes, such as the inside of a drawn circle.
            mask[p] = !background[p] ? (byte) 1 : (byte) 0;
        }
        // A radius 2 dilation followed by a radius 2 erosion closes gaps of up to about four
        // pixels, so broken strokes join into one piece before labelling.
        byte[] cleaned = morphology(morphology(mask, width, height, 2, true), width, height, 2, false);
        // Label the connected ink pieces and note their sizes and centres.
        int[] labels = new int[pixelCount];
        ArrayList sizes = new ArrayList<>();
        ArrayList centerXs = new ArrayList<>();
        ArrayList centerYs = new ArrayList<>();
        // Labels start at 1, so 0 in labels means unlabelled, and piece n keeps its size and
        // centre at list index n - 1. Neighbours are the eight surrounding pixels clipped at the
        // edges, and each ink pixel is labelled as it is pushed, so it is counted once.
        for (int start = 0; start < pixelCount; start++) {
            if (cleaned[start] != 0 && labels[start] == 0) {
                int label = sizes.size() + 1;
                stack[0] = start;
                labels[start] = label;
                int depth = 1;
                int componentSize = 0;
                long sumX = 0L;
                long sumY = 0L;
                while (depth > 0) {
                    depth--;
                    int index = stack[depth];
                    int x = index % width;
                    int y = index / width;
                    componentSize++;
                    sumX += x;
                    sumY += y;
                    int row = Math.max(0, y - 1);
                    int lastRow = Math.min(height - 1, y + 1);
                    if (row <= lastRow) {
                        while (true) {
                            int column = Math.max(0, x - 1);
                            int lastColumn = Math.min(width - 1, x + 1);
                            if (column <= lastColumn) {
                                while (true) {
                                    int neighbour = (row * width) + column;
                                    if (cleaned[neighbour] != 0 && labels[neighbour] == 0) {
                                        labels[neighbour] = label;
                                        stack[depth] = neighbour;
                                        depth++;
                                    }
                                    if (column == lastColumn) {
                                        break;
                                    }
                                    column++;
                                }
                            }
                            if (row == lastRow) {
                                break;
                            }
                            row++;
                        }
                    }
                }
                sizes.add(Integer.valueOf(componentSize));
                double pixelsIn = componentSize;
                centerXs.add(Double.valueOf(sumX / pixelsIn));
                centerYs.add(Double.valueOf(sumY / pixelsIn));
            }
        }
        // Pieces of at least 0.4% of the picture are kept, ordered from left to right.
        IntRange range = new IntRange(1, sizes.size());
        ArrayList kept = new ArrayList<>();
        IntIterator labelsLeft = range.iterator();
        while (true) {
            if (!labelsLeft.hasNext()) {
                break;
            }
            Object label = labelsLeft.next();
            // Pieces under 0.4% of the picture are dropped: in 960 by 540 the limit is 2073.6, so
            // a piece needs at least 2074 pixels.
            if (((Number) sizes.get(((Number) label).intValue() - 1)).intValue() >= 0.004d * total) {
                kept.add(label);
            }
        }
        List ordered = CollectionsKt.sortedWith(kept, new ComparatorByValue(0, centerXs));
        // Null also comes back when no piece is large enough, so callers must handle null for this
        // case as well as for the paper check.
        if (ordered.isEmpty()) {
            return null;
        }
        int groupLimit = Math.max(1, Math.min(4, ordered.size()));
        // Split positions are indices into ordered from 0 to size - 2, and a split at p closes a
        // group after the p-th piece. With four or fewer pieces every position is a split, so each
        // piece is its own group; otherwise groupLimit - 1 positions are chosen after sorting with
        // ComparatorByIndex over the centre x values.
        Set splits = groupLimit < ordered.size()
                ? CollectionsKt.toSet(CollectionsKt.take(CollectionsKt.sortedWith(RangesKt.until(0, ordered.size() - 1), new ComparatorByIndex(centerXs, ordered, 0)), groupLimit - 1))
                : CollectionsKt.toSet(RangesKt.until(0, ordered.size() - 1));
        int labelCount = sizes.size() + 1;
        // groupOf is indexed by label, with slot 0 unused and -1 meaning no group yet.
        int[] groupOf = new int[labelCount];
        for (int label = 0; label < labelCount; label++) {
            groupOf[label] = -1;
        }
        Iterator orderedIterator = ordered.iterator();
        int position = 0;
        int groupCount = 0;
        while (orderedIterator.hasNext()) {
            int nextPosition = position + 1;
            groupOf[((Number) orderedIterator.next()).intValue()] = groupCount;
            if (splits.contains(position)) {
                groupCount++;
            }
            position = nextPosition;
        }
        // The final group is counted exactly once, either inside the loop when the last position
        // is a split or here when it is not; three separate pieces give groups 0, 1 and 2 and a
        // groupCount of 3.
        if (!splits.contains(ordered.size() - 1)) {
            groupCount++;
        }
        // Smaller pieces of at least 6 pixels join the group of the nearest kept piece.
        int componentCount = sizes.size();
        if (1 <= componentCount) {
            int label = 1;
            while (true) {
                // Labels still at -1 are the small pieces. Those of 6 pixels or more join the
                // group of the kept piece whose centre is nearest by squared distance, with the
                // first one winning a tie; smaller specks stay at -1 and appear in no mask.
                if (groupOf[label] < 0) {
                    int component = label - 1;
                    if (((Number) sizes.get(component)).intValue() >= 6) {
                        Iterator candidates = ordered.iterator();
                        Object nearest;
                        if (!candidates.hasNext()) {
                            nearest = null;
                        } else {
                            nearest = candidates.next();
                            if (candidates.hasNext()) {
                                int nearestIndex = ((Number) nearest).intValue() - 1;
                                double dx = ((Number) centerXs.get(nearestIndex)).doubleValue()
                                        - ((Number) centerXs.get(component)).doubleValue();
                                double dy = ((Number) centerYs.get(nearestIndex)).doubleValue()
                                        - ((Number) centerYs.get(component)).doubleValue();
                                double bestDistance = dy * dy + dx * dx;
                                do {
                                    Object candidate = candidates.next();
                                    int candidateIndex = ((Number) candidate).intValue() - 1;
                                    double cx = ((Number) centerXs.get(candidateIndex)).doubleValue()
                                            - ((Number) centerXs.get(component)).doubleValue();
                                    double cy = ((Number) centerYs.get(candidateIndex)).doubleValue()
                                            - ((Number) centerYs.get(component)).doubleValue();
                                    double distance = cy * cy + cx * cx;
                                    if (Double.compare(bestDistance, distance) > 0) {
                                        bestDistance = distance;
                                        nearest = candidate;
                                    }
                                } while (candidates.hasNext());
                            }
                        }
                        // ordered was checked to be non-empty, so nearest always holds a kept
                        // label here.
                        nearest.getClass();
                        groupOf[label] = groupOf[((Number) nearest).intValue()];
                    }
                }
                if (label == componentCount) {
                    break;
                }
                label++;
            }
        }
        ArrayList masks = new ArrayList<>();
        ArrayList areas = new ArrayList<>();
        for (int group = 0; group < groupCount; group++) {
            byte[] groupMask = new byte[pixelCount];
            for (int p = 0; p < pixelCount; p++) {
                int pixelLabel = labels[p];
                groupMask[p] = pixelLabel != 0 && groupOf[pixelLabel] == group ? (byte) 1 : (byte) 0;
            }
            // Each group's mask is grown by one pixel in every direction, and its area is measured
            // after that growth.
            byte[] grown = morphology(groupMask, width, height, 1, true);
            masks.add(grown);
            int area = 0;
            for (byte value : grown) {
                if (value != 0) {
                    area++;
                }
            }
            areas.add(Integer.valueOf(area));
        }
        IntIterator areaIterator = CollectionsKt.getIndices(areas).iterator();
        Object largest;
        // The iterated values serve as indices into areas; the group with the largest area wins,
        // and an earlier group keeps a tie because only a strictly larger area replaces it.
        if (!areaIterator.hasNext()) {
            largest = null;
        } else {
            largest = areaIterator.next();
            if (areaIterator.hasNext()) {
                Integer largestArea = (Integer) areas.get(((Number) largest).intValue());
                do {
                    Object candidate = areaIterator.next();
                    Integer candidateArea = (Integer) areas.get(((Number) candidate).intValue());
                    if (largestArea.compareTo(candidateArea) < 0) {
                        largest = candidate;
                        largestArea = candidateArea;
                    }
                } while (areaIterator.hasNext());
            }
        }
        Integer largestIndex = (Integer) largest;
        // groupCount is at least 1 here because ordered is non-empty, so masks always has an entry
        // at mainIndex.
        int mainIndex = largestIndex != null ? largestIndex : 0;
        List first = StudioUtil.singletonListOf(masks.get(mainIndex));
        ArrayList rest = new ArrayList<>();
        int maskCount = masks.size();
        int maskPosition = 0;
        int maskIndex = 0;
        while (maskIndex < maskCount) {
            Object groupMask = masks.get(maskIndex);
            maskIndex++;
            int nextPosition = maskPosition + 1;
            if (maskPosition < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // The largest mask leads the list, and the others follow in group order, which is the
            // order of ordered.
            if (maskPosition != mainIndex) {
                rest.add(groupMask);
            }
            maskPosition = nextPosition;
        }
        List combined = CollectionsKt.plus((Collection) first, (Iterable) rest);
        return new MaskLayout(width, height, combined);
    }

    /**
     * Returns config itself when overrides is null, otherwise a copy made through a JSON text
     * round trip, so the caller's config and its words object are never changed. Only the 401, 402
     * and 403 keys are taken, and only when non-empty, so an override cannot blank out a
     * configured message; a 402 override replaces just the no-credits wording used by
     * throwApiError.
     */
    public static JSONObject mergeWordOverrides(JSONObject config, JSONObject overrides) throws JSONException {
        if (overrides == null) {
            return config;
        }
        JSONObject merged = new JSONObject(config.toString());
        JSONObject words = merged.optJSONObject("words");
        if (words == null) {
            words = new JSONObject();
            merged.put("words", words);
        }
        for (String key : CollectionsKt.listOf(new String[]{"401", "402", "403"})) {
            String word = overrides.optString(key);
            if (!(word.length() > 0)) {
                word = null;
            }
            if (word != null) {
                words.put(key, word);
            }
        }
        return merged;
    }

    /**
     * A missing words object, a missing key and an empty text all give the fallback, so the
     * configured wording applies only when it has content.
     */
    public static String wordOrDefault(JSONObject config, String key, String fallback) {
        JSONObject words = config.optJSONObject("words");
        if (words != null) {
            String word = words.optString(key);
            if (word != null) {
                String nonEmpty = word.length() > 0 ? word : null;
                if (nonEmpty != null) {
                    return nonEmpty;
                }
            }
        }
        return fallback;
    }

    // Sends one request to a known voice service and reads its JSON answer, whatever the status.
    public static ApiResponse sendApiRequest(JSONObject config, String base, String method, String path, String apiKey,
            JSONObject body) {
        // The base must equal one of three fixed service roots exactly, including the scheme and
        // without a trailing slash; anything else is refused before a connection is opened.
        try {
            if (!base.equals("https://api.voxbolo.com") && !base.equals("https://api.ai33.pro")
                    && !base.equals("https://api.elevenlabs.io")) {
                throw new VoiceServiceException("The voice service's address is not known to this app. Update the app.");
            }
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(base.concat(path)).openConnection();
            try {
                httpConnection.setRequestMethod(method);
                httpConnection.setConnectTimeout(20000);
                httpConnection.setReadTimeout(60000);
                // The key travels in the xi-api-key header on every request, GET or POST.
                httpConnection.setRequestProperty("xi-api-key", apiKey);
                httpConnection.setRequestProperty("User-Agent", "StickFilmStudio-Android");
                // Only requests with a body switch to output and send JSON; getApi passes null, so
                // its GET requests carry no body.
                if (body != null) {
                    httpConnection.setDoOutput(true);
                    httpConnection.setRequestProperty("Content-Type", "application/json");
                    OutputStream outputStream = httpConnection.getOutputStream();
                    try {
                        String json = body.toString();
                        byte[] bytes = json.getBytes(Charsets.UTF_8);
                        outputStream.write(bytes);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(outputStream, e);
                        throw e;
                    }
                    outputStream.close();
                }
                int responseCode = httpConnection.getResponseCode();
                // Non-2xx answers are read from the error stream, so error JSON still reaches
                // throwApiError; when no stream is given, the text stays empty.
                InputStream inputStream = 200 <= responseCode && responseCode < 300
                        ? httpConnection.getInputStream()
                        : httpConnection.getErrorStream();
                String text;
                if (inputStream == null) {
                    text = "";
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                    try {
                        text = StudioUtil.readFully(reader);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(reader, e);
                        throw e;
                    }
                    reader.close();
                }
                JSONObject json;
                // A body that is not JSON becomes an empty JSONObject, so callers always get the
                // status and a non-null body and must not take a missing field as success.
                try {
                    json = new JSONObject(text);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                return new ApiResponse(responseCode, json);
            } catch (IOException e) {
                throw new IOException(wordOrDefault(config, "net",
                        "The voice service could not be reached. Check your internet and try again."));
            } finally {
                httpConnection.disconnect();
            }
        } catch (Throwable undeclared) {
            // sneakyThrow lets the checked exceptions above leave a method that declares none.
            throw sneakyThrow(undeclared);
        }
    }

    public static ApiResponse getApi(JSONObject config, String base, String path, String apiKey) {
        // A GET without a body through sendApiRequest, so the same host check, timeouts, key
        // header and error wording apply.
        return sendApiRequest(config, base, "GET", path, apiKey, null);
    }

    /**
     * Collects each maximal run of digits in order of first appearance, e.g. Step 12 of 345 gives
     * 12 and 345. With two or more matches, repeats collapse in the set, so 3 and 3 gives a single
     * 3; no match is answered by SetsKt.emptySet() and exactly one by StudioUtil.singletonSetOf.
     */
    public static Set extractNumbers(String text) {
        Regex digits = new Regex("\\d+");
        if (text.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + text.length());
        }
        Iterator iterator = digits.findAll(text, 0).iterator();
        if (!iterator.hasNext()) {
            return SetsKt.emptySet();
        }
        MatchResult match = (MatchResult) iterator.next();
        String number = match.getValue();
        if (!iterator.hasNext()) {
            return StudioUtil.singletonSetOf(number);
        }
        LinkedHashSet numbers = new LinkedHashSet<>();
        numbers.add(number);
        while (iterator.hasNext()) {
            MatchResult nextNumber = (MatchResult) iterator.next();
            String group = nextNumber.getValue();
            numbers.add(group);
        }
        return numbers;
    }

    // Downloads into a ".part" file first and moves it into place once it is complete.
    public static void downloadAudio(File file, String url) {
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                httpConnection.setConnectTimeout(30000);
                httpConnection.setReadTimeout(180000);
                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 StickFilmStudio");
                // Only a 200 answer is accepted; any other status ends the download with an
                // IOException naming it.
                if (httpConnection.getResponseCode() != 200) {
                    throw new IOException("the audio could not be fetched (" + httpConnection.getResponseCode() + ")");
                }
                // Writing to name.part keeps a half-written file off the final path, so file only
                // appears once the whole body has been copied.
                File partFile = new File(file.getPath() + ".part");
                InputStream inputStream = httpConnection.getInputStream();
                try {
                    FileOutputStream outputStream = new FileOutputStream(partFile);
                    try {
                        ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(outputStream, e);
                        throw e;
                    }
                    outputStream.close();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(inputStream, e);
                    throw e;
                }
                inputStream.close();
                // Under 1 KiB counts as no audio, such as a short error page, and the part file is
                // removed before failing.
                if (partFile.length() < 1024L) {
                    partFile.delete();
                    throw new IOException("the audio came back empty");
                }
                // renameTo can fail, for instance across storage volumes; then the part file and
                // target go to FilesKt.copyTo and the part file is removed afterwards.
                if (!partFile.renameTo(file)) {
                    FilesKt.copyTo(partFile, file, true, 8192);
                    partFile.delete();
                }
            } finally {
                httpConnection.disconnect();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Joins the voice pieces into one 44.1 kHz 16-bit mono WAV with the configured silent gaps after them.
    // A single piece is copied as it is.
    public static File mergeWavFiles(Context context, ArrayList pieces, JSONArray pieceSettings, File directory,
            Function0 keepGoing) throws IOException, JSONException {
        int size = pieces.size();
        int index = 0;
        // A single piece is not decoded: it goes to FilesKt.copyTo with voiceover.mp3 in directory and that
        // file is returned, so any gap in pieceSettings is ignored.
        if (size == 1) {
            File mp3File = new File(directory, "voiceover.mp3");
            FilesKt.copyTo((File) pieces.get(0), mp3File, true, 8192);
            return mp3File;
        }
        File wavFile = new File(directory, "voiceover.wav");
        RandomAccessFile output = new RandomAccessFile(wavFile, "rw");
        try {
            // Truncating first matters because the file may be left from an earlier run; without
            // it a shorter new mix would keep the old tail.
            output.setLength(0L);
            // Room for the header, written once the length is known.
            output.write(new byte[44]);
            // sampleCount totals every sample written, speech and silence alike, and later sizes
            // the header.
            Ref.LongRef sampleCount = new Ref.LongRef();
            Iterator iterator = pieces.iterator();
            while (iterator.hasNext()) {
                int nextIndex = index + 1;
                File piece = (File) iterator.next();
                // Cancellation is checked once before each piece, so a decode already running
                // finishes but no further piece starts.
                checkCancelled(keepGoing);
                Uri uri = Uri.fromFile(piece);
                writeSamples(output, sampleCount, StudioUtil.decodeAudioSamples(context, uri, 44100));
                // pieceSettings must hold an object for every piece index, or getJSONObject
                // throws. gap is in seconds, so 0.5 adds 22050 silent samples after that piece,
                // including after the last one.
                double gap = pieceSettings.getJSONObject(index).optDouble("gap", 0.0d);
                if (gap > 0.0d) {
                    writeSamples(output, sampleCount, new float[(int) (44100.0d * gap)]);
                }
                index = nextIndex;
            }
            // The header is written last over the 44 zero bytes because its sizes depend on
            // sampleCount: 10 seconds, which is 441000 samples, gives a data size of 882000 bytes
            // and a RIFF size of 882036. Byte rate 88200 is 44100 samples of 2 bytes, and block
            // align 2 is one 16-bit mono frame.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            Charset charset = Charsets.UTF_8;
            header.put("RIFF".getBytes(charset)).putInt((int) (sampleCount.element * 2L + 36L));
            header.put("WAVEfmt ".getBytes(charset)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16);
            header.put("data".getBytes(charset)).putInt((int) (sampleCount.element * 2L));
            output.seek(0L);
            output.write(header.array());
        } catch (Throwable e) {
            CloseableKt.closeFinally(output, e);
            throw e;
        }
        output.close();
        return wavFile;
    }

    /**
     * Appends 16-bit little-endian PCM at the file's current position: each value goes through
     * StudioUtil.coerceInUnit with -1 and is scaled by 32767, and the cast drops the fraction, so 0.5 becomes
     * 16383. sampleCount grows by samples, not bytes, and the header doubles it.
     */
    public static final void writeSamples(RandomAccessFile output, Ref.LongRef sampleCount, float[] samples) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float sample : samples) {
            buffer.putShort((short) (StudioUtil.coerceInUnit(sample, -1.0f) * 32767.0f));
        }
        output.write(buffer.array());
        sampleCount.element += samples.length;
    }

    // Lists the voices one provider offers through the voice service.
    public static List listVoxboloVoices(JSONObject config, String apiKey, String provider, String group, String base,
            String idPrefix) {
        try {
            // provider is URL-encoded and sent as the only query parameter.
            ApiResponse response = getApi(config, base, "/v3/voices?provider=" + URLEncoder.encode(provider, "UTF-8"),
                    apiKey);
            if (response.status != 200) {
                throwApiError(config, response);
                throw null;
            }
            JSONArray voices = response.body.optJSONArray("data");
            // A missing data array gives CollectionsKt.emptyList() instead of an error.
            if (voices == null) {
                return CollectionsKt.emptyList();
            }
            JSONObject languageNames = config.optJSONObject("langs");
            IntRange range = RangesKt.until(0, voices.length());
            ArrayList list = new ArrayList<>();
            IntIterator indices = range.iterator();
            while (true) {
                if (!indices.hasNext()) {
                    return list;
                }
                JSONObject voice = voices.getJSONObject(indices.nextInt());
                String voiceId = voice.optString("voice_id");
                // Entries with an empty voice_id produce no option.
                if (!(voiceId.length() > 0)) {
                    voiceId = null;
                }
                VoiceOption voiceOption;
                if (voiceId == null) {
                    voiceOption = null;
                } else {
                    String language = voice.optString("language");
                    // A non-empty name in config.langs replaces the raw language value; a langs
                    // entry mapping en to English shows English.
                    if (languageNames != null) {
                        String languageName = languageNames.optString(language);
                        if (languageName != null) {
                            String nonEmpty = languageName.length() > 0 ? languageName : null;
                            if (nonEmpty != null) {
                                language = nonEmpty;
                            }
                        }
                    }
                    JSONArray useCases = voice.optJSONArray("use_cases");
                    String useCaseText;
                    if (useCases != null) {
                        IntRange caseRange = RangesKt.until(0, useCases.length());
                        ArrayList cases = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(caseRange, 10));
                        IntIterator caseIndices = caseRange.iterator();
                        while (true) {
                            if (!caseIndices.hasNext()) {
                                break;
                            }
                            cases.add(useCases.optString(caseIndices.nextInt()));
                        }
                        useCaseText = CollectionsKt.joinToString(CollectionsKt.take(cases, 2), ", ", "", "", -1, "...", null);
                    } else {
                        useCaseText = "";
                    }
                    // Gender and accent get their first letter upper-cased with Locale.ROOT, so
                    // female becomes Female, and an empty accent is replaced by the language text.
                    String gender = voice.optString("gender");
                    if (gender.length() > 0) {
                        String firstLetter = String.valueOf(gender.charAt(0));
                        String upperLetter = firstLetter.toUpperCase(Locale.ROOT);
                        gender = upperLetter + gender.substring(1);
                    }
                    String accent = voice.optString("accent");
                    if (accent.length() > 0) {
                        String firstLetter = String.valueOf(accent.charAt(0));
                        String upperLetter = firstLetter.toUpperCase(Locale.ROOT);
                        accent = upperLetter + accent.substring(1);
                    }
                    if (!(accent.length() != 0)) {
                        accent = language;
                    }
                    Iterable parts = CollectionsKt.listOf(new String[]{gender, accent, useCaseText});
                    ArrayList shownParts = new ArrayList<>();
                    for (Object part : parts) {
                        String partText = (String) part;
                        // Empty parts and the literal text null, which optString yields for a JSON
                        // null, are left out of the description.
                        if ((partText.length() > 0) && !partText.equals("null")) {
                            shownParts.add(part);
                        }
                    }
                    String description = CollectionsKt.joinToString(shownParts, ", ", "", "", -1, "...", null);
                    // The option id is idPrefix followed by the voice id, so prefix vx_ and id abc
                    // give vx_abc; an empty name shows the id instead.
                    String optionId = idPrefix.concat(voiceId);
                    String name = voice.optString("name");
                    String displayName = name.length() == 0 ? voiceId : name;
                    String previewUrl = voice.optString("preview_url");
                    // Preview links that do not start with http become an empty string.
                    if (!previewUrl.startsWith("http")) {
                        previewUrl = null;
                    }
                    voiceOption = new VoiceOption(optionId, displayName, description, group,
                            previewUrl == null ? "" : previewUrl);
                }
                if (voiceOption != null) {
                    list.add(voiceOption);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Lists the voices of an ElevenLabs account.
    public static List listElevenLabsVoices(JSONObject config, String apiKey, JSONObject account) {
        try {
            // The account supplies its own base, which must still pass the host check in
            // sendApiRequest.
            String base = account.getString("base");
            ApiResponse response = getApi(config, base, "/v1/voices", apiKey);
            if (response.status != 200) {
                // Errors are worded with the account's 401, 402 and 403 overrides merged over
                // config.
                throwApiError(mergeWordOverrides(config, account), response);
                throw null;
            }
            JSONArray voices = response.body.optJSONArray("voices");
            if (voices == null) {
                return CollectionsKt.emptyList();
            }
            // tag prefixes every voice id and group names the picker section; without them el_ and
            // My ElevenLabs are used.
            String tag = account.optString("tag", "el_");
            String group = account.optString("group", "My ElevenLabs");
            IntRange range = RangesKt.until(0, voices.length());
            ArrayList list = new ArrayList<>();
            IntIterator indices = range.iterator();
            while (true) {
                if (!indices.hasNext()) {
                    return list;
                }
                JSONObject voice = voices.getJSONObject(indices.nextInt());
                String voiceId = voice.optString("voice_id");
                if (!(voiceId.length() > 0)) {
                    voiceId = null;
                }
                VoiceOption voiceOption;
                if (voiceId == null) {
                    voiceOption = null;
                } else {
                    JSONObject voiceLabels = voice.optJSONObject("labels");
                    if (voiceLabels == null) {
                        voiceLabels = new JSONObject();
                    }
                    String gender = voiceLabels.optString("gender");
                    if (gender.length() > 0) {
                        String firstLetter = String.valueOf(gender.charAt(0));
                        String upperLetter = firstLetter.toUpperCase(Locale.ROOT);
                        gender = upperLetter + gender.substring(1);
                    }
                    String accent = voiceLabels.optString("accent");
                    String useCase = voiceLabels.optString("use_case");
                    String useCaseText = StringsKt.replace(useCase, "_", " ", false);
                    String category = voice.optString("category");
                    if (category.length() > 0) {
                        String firstLetter = String.valueOf(category.charAt(0));
                        String upperLetter = firstLetter.toUpperCase(Locale.ROOT);
                        category = upperLetter + category.substring(1);
                    }
                    // Unlike listVoxboloVoices, accent keeps its case here and the category is
                    // added as a fourth part; empty and null parts are dropped the same way.
                    Iterable parts = CollectionsKt.listOf(new String[]{gender, accent, useCaseText, category});
                    ArrayList shownParts = new ArrayList<>();
                    for (Object part : parts) {
                        String partText = (String) part;
                        if ((partText.length() > 0) && !partText.equals("null")) {
                            shownParts.add(part);
                        }
                    }
                    String description = CollectionsKt.joinToString(shownParts, ", ", "", "", -1, "...", null);
                    String optionId = tag + voiceId;
                    String name = voice.optString("name");
                    if (name.length() == 0) {
                        name = voiceId;
                    }
                    String previewUrl = voice.optString("preview_url");
                    if (!previewUrl.startsWith("http")) {
                        previewUrl = null;
                    }
                    if (previewUrl == null) {
                        previewUrl = "";
                    }
                    voiceOption = new VoiceOption(optionId, name, description, group, previewUrl);
                }
                if (voiceOption != null) {
                    list.add(voiceOption);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static void checkCancelled(Function0 keepGoing) {
        // keepGoing.invoke() answering false ends the work with a CancellationException, which
        // makeVoiceClip passes on without retrying.
        if (!(Boolean) keepGoing.invoke()) {
            throw new CancellationException("the voice was cancelled");
        }
    }

    // Decodes the image halved as often as needed to keep its longer side under 3840 pixels; null on failure.
    public static Bitmap decodeScaledBitmap(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, so measuring costs no pixel
            // memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sampleSize = 1;
            // sampleSize doubles while halving once more still leaves the longer side at 1920 or
            // more: for 8000 pixels it goes 1, 2, 4 and stops at 4, giving about 2000. When the
            // bounds are unknown, the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= 1920) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(file.getPath(), decodeOptions);
        } catch (Throwable e) {
            return null;
        }
    }

    // Square dilation (dilate) or erosion of a 0/1 mask, done as a row pass and then a column pass.
    public static byte[] morphology(byte[] mask, int width, int height, int radius, boolean dilate) {
        // Mask values must be exactly 0 or 1. Dilation starts each output at 0 and sets 1 if any
        // pixel in the window is 1, while erosion starts at 1 and sets 0 if any is 0. Windows are
        // clipped at the edges, so the outside never erodes the border. Radius 2 gives a 5 by 5
        // square, done as two passes of 5.
        byte[] horizontal = new byte[mask.length];
        byte[] result = new byte[mask.length];
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            for (int x = 0; x < width; x++) {
                int value = 1 - (dilate ? 1 : 0);
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                if (from <= to) {
                    while (true) {
                        if (mask[rowStart + from] == (dilate ? 1 : 0)) {
                            value = dilate ? 1 : 0;
                            break;
                        }
                        if (from == to) {
                            break;
                        }
                        from++;
                    }
                }
                horizontal[rowStart + x] = (byte) value;
            }
        }
        // The column pass reads the row pass result, and together the two cover the full square
        // window.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = 1 - (dilate ? 1 : 0);
                int from = Math.max(0, y - radius);
                int to = Math.min(height - 1, y + radius);
                if (from <= to) {
                    while (true) {
                        if (horizontal[from * width + x] == (dilate ? 1 : 0)) {
                            value = dilate ? 1 : 0;
                            break;
                        }
                        if (from == to) {
                            break;
                        }
                        from++;
                    }
                }
                result[y * width + x] = (byte) value;
            }
        }
        return result;
    }

    /**
     * Each narrator needs id and label, and one missing fails the whole list with a JSONException;
     * note and group default to empty text and no preview link is given. Without a narrators
     * array, CollectionsKt.emptyList() is returned.
     */
    public static List parseNarrators(JSONObject config) {
        try {
            JSONArray narrators = config.optJSONArray("narrators");
            if (narrators != null) {
                IntRange range = RangesKt.until(0, narrators.length());
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                IntIterator indices = range.iterator();
                while (true) {
                    if (!indices.hasNext()) {
                        return list;
                    }
                    JSONObject narrator = narrators.getJSONObject(indices.nextInt());
                    String id = narrator.getString("id");
                    String label = narrator.getString("label");
                    String note = narrator.optString("note");
                    String group = narrator.optString("group");
                    list.add(new VoiceOption(id, label, note, group, ""));
                }
            }
            return CollectionsKt.emptyList();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private final void noOp() {}

    private final void noOpResult(int code, Object data) {}

    /**
     * Index 0 always gets 0. With words and more than one slot, slot i takes the offset of the
     * word at rint((words - 1) * i * 0.62 / (count - 1)), so only the first 62% of the words are
     * used: 11 words and count 3 pick words 3 and 6, and rint sends 2.5 to 2. Otherwise offsets
     * step by min(0.5, duration / (count + 2)), e.g. 0, 0.4 and 0.8 for duration 2 and count 3. Every
     * later offset is then held between 0.05 and 0.75 * duration.
     */
    public static double[] computeOffsets(DoodleShot doodle, int count) {
        double duration = doodle.duration;
        List words = doodle.words;
        double[] offsets = new double[count];
        for (int index = 0; index < count; index++) {
            double offset;
            if (!words.isEmpty() && count > 1) {
                int wordIndex = Math.min((int) Math.rint((words.size() - 1) * index * 0.62d / (count - 1)),
                        words.size() - 1);
                offset = ((DoodleWord) words.get(wordIndex)).offset;
            } else {
                offset = index * Math.min(0.5d, duration / (count + 2));
            }
            offsets[index] = index == 0 ? 0.0d : Math.min(Math.max(0.05d, offset), 0.75d * duration);
        }
        return offsets;
    }

    // Eases from the floor up to 1 over the first 0.24 of progress.
    public static float smoothstep(double progress, double floor) {
        // Negative progress gives 0. In between, t runs from -1 to 0 through 1 + 1.9t^2 + 2.9t^3,
        // which starts at 0, overshoots to about 1.12 near progress 0.135 and lands on 1 with zero
        // slope; progress 0.12 gives about 1.11. The floor only lifts the low early values.
        if (progress >= 0.0d) {
            if (progress >= 0.24d) {
                return 1.0f;
            }
            double t = (progress / 0.24d) - 1.0d;
            return (float) Math.max(floor, 1.9d * t * t + (2.9d * t * t * t + 1.0d));
        }
        return 0.0f;
    }

    /**
     * Each DoodleItem gets a name, a start worked out from revealAt with its own minimum, and an
     * index; start 0.2 puts the label at 0.2 and the hand and arrow at 0.3.
     */
    public static ArrayList buildOverlays(DoodleShot doodle, boolean noHand) {
        ArrayList overlays = new ArrayList<>();
        double start = doodle.revealAt;
        String label = doodle.label;
        // The label is skipped only when the row has an anchor and every number in the label
        // already appears in the target: label Step 3 with target 3 eggs adds nothing, while Step
        // 4 would add the label.
        if (label.length() > 0
                && (!doodle.hasAnchor() || !extractNumbers(doodle.timeText).containsAll(extractNumbers(label)))) {
            overlays.add(new DoodleItem("label", Math.max(0.15d, start), 0));
        }
        // noHand suppresses the hand and its arrow together.
        if (doodle.hand.length() > 0 && !noHand) {
            overlays.add(new DoodleItem("hand", Math.max(0.3d, start), 0));
            overlays.add(new DoodleItem("arrow", Math.max(0.3d, start), 0));
        }
        if (doodle.bubble.length() > 0) {
            overlays.add(new DoodleItem("bubble", Math.max(0.25d, start), 0));
        }
        String symbol = doodle.mark;
        // The hashCode tests only narrow the choice; each branch still compares with equals, so
        // only the exact texts clock, warn, ?? and !! add items, and clock also needs an anchor.
        int symbolHash = symbol.hashCode();
        if (symbolHash != 1056) {
            if (symbolHash != 2016) {
                if (symbolHash != 3641990) {
                    if (symbolHash == 94755854 && symbol.equals("clock") && doodle.hasAnchor()) {
                        overlays.add(new DoodleItem("clock", Math.max(0.15d, start - 0.1d), 0));
                        // clock comes 0.1 before the base start and time 0.2 after it, floored at
                        // 0.15 and 0.4.
                        overlays.add(new DoodleItem("time", Math.max(0.4d, 0.2d + start), 0));
                    }
                } else if (symbol.equals("warn")) {
                    // warn adds five items 0.22 apart, each carrying its index: with start 0.2
                    // they begin at 0.3, 0.52, 0.74, 0.96 and 1.18.
                    for (int i = 0; i < 5; i++) {
                        overlays.add(new DoodleItem("warn", i * 0.22d + Math.max(0.3d, start), i));
                    }
                }
            } else if (symbol.equals("??")) {
                overlays.add(new DoodleItem("q", Math.max(0.3d, 0.15d + start), 0));
            }
        } else if (symbol.equals("!!")) {
            overlays.add(new DoodleItem("marks", Math.max(0.3d, 0.15d + start), 0));
        }
        if (doodle.stamp.length() > 0) {
            // The stamp comes 0.25 after the base start, but no later than 0.7 of the duration and never
            // before 0.4: duration 1 and start 0.6 give 0.7.
            overlays.add(new DoodleItem("stamp", Math.max(0.4d, Math.min(doodle.duration * 0.7d, start + 0.25d)), 0));
        }
        return overlays;
    }

    // Turns an error answer into a VoiceServiceException, worded from the configured words where given.
    public static void throwApiError(JSONObject config, ApiResponse apiResponse) {
        JSONObject body = apiResponse.body;
        int status = apiResponse.status;
        // The detail comes from message, or from error when message is empty, and may end up
        // empty.
        String detail = body.optString("message");
        if (detail.length() == 0) {
            detail = body.optString("error");
        }
        String message;
        switch (status) {
            case 401:
                message = wordOrDefault(config, "401", "The voice service refused your key.");
                break;
            case 402: {
                String noCredits = wordOrDefault(config, "402", "Your voice account has no credits left.");
                // 402 keeps the configured wording and adds the detail in brackets only when there
                // is one.
                message = noCredits.concat(detail.length() > 0 ? " (" + detail + ")" : "");
                break;
            }
            case 403:
                // 403 shows the service's own detail first and the configured word only when there
                // is none.
                message = detail.length() == 0
                        ? wordOrDefault(config, "403", "Your voice key is not open yet.")
                        : detail;
                break;
            default:
                // Other statuses fill the failed template's %s with the detail, or, when there is
                // none, with text naming the status.
                message = StringsKt.replace(wordOrDefault(config, "failed", "The voice could not be made: %s"), "%s",
                        detail.length() == 0 ? "the service answered " + status : detail, false);
                break;
        }
        // The method never returns normally, so statements after a call to it are never reached.
        throw new VoiceServiceException(message);
    }

    // Sleeps in steps of 250 ms so that a cancel is noticed quickly.
    public static void sleepCancellable(long millis, Function0 keepGoing) {
        try {
            // millis drops by a full 250 each step even after a shorter last sleep, which just
            // ends the loop: 600 ms sleeps 250, 250 and 100. An InterruptedException leaves
            // through sneakyThrow.
            while (millis > 0L) {
                checkCancelled(keepGoing);
                Thread.sleep(Math.min(250L, millis));
                millis -= 250L;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public VoiceService(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public String[] getWebViewFeatures() {
        return EMPTY_STRINGS;
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // All three WebView boundary methods throw unconditionally, so none of them yields a
        // usable object.
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // PackageManager.GET_SIGNATURES makes the package info carry the signing
        // certificates; an unknown packageName throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public void onDiagnosticReceived() {
        // Kind 16 stays silent, and every other kind logs the compressed-profile note.
        switch (this.kind) {
            case 16:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    public boolean acceptsText(CharSequence text) {
        return false;
    }

    @Override
    public void onResultReceived(int resultCode, Object data) {
        Throwable error;
        switch (this.kind) {
            case 16:
                break;
            default:
                String name = "";
                // Codes without a name here, such as 9, are logged with an empty name.
                switch (resultCode) {
                    case 1:
                        name = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        name = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        name = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        name = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        name = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        name = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // For results 6, 7 and 8, data must be a Throwable and is logged with the error;
                // other results are logged at debug level and data is ignored.
                if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
                    error = (Throwable) data;
                    Log.e("ProfileInstaller", name, error);
                    break;
                } else {
                    Log.d("ProfileInstaller", name);
                    break;
                }
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }

    @Override
    public String toString() {
        // Kind 6, the UNIT instance, prints as kotlin.Unit, and the others keep Object's text.
        switch (this.kind) {
            case 6:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e), so Java treats
        // that path as ending.
        throw (T) thrown;
    }
}
