/*
 * Runs one of several coroutine bodies, chosen by variant. They attach a lifecycle scope as an
 * observer or cancel its job, post a code, fetch a credit balance and rate, decode downsampled
 * frame bitmaps, write character and style reference assets, archive a finished film with a poster
 * and an info JSON, or copy one file to another. invoke asks create for a fresh instance with the
 * same variant and operands, then runs its invokeSuspend with Unit as the resumed value. first and second hold the two operands, whose types depend on the variant.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;

public final class StudioExportTask extends LambdaBase implements Function2 {
    /**
     * Selects the body in invoke, invokeSuspend and create; create turns any value outside 0 to 5
     * into variant 6, the file copy.
     */
    public final int variant;
    /**
     * first is not final because variant 0 receives its coroutine scope here in create, after
     * construction.
     */
    public Object first;
    public final Object second;

    public StudioExportTask(Object first, Object second, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    /**
     * This variant 0 constructor leaves first null; only the instance built by create gets a scope
     * stored in it.
     */
    public StudioExportTask(LifecycleObserverScope scope, Continuation continuation) {
        super(2, continuation);
        this.variant = 0;
        this.second = scope;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        // Variants 0, 4 and the default run the body only for its effects and return Unit
        // themselves. The others return whatever invokeSuspend produces, such as a response
        // object, a bitmap list or a directory.
        switch (this.variant) {
            case 0: {
                StudioExportTask task = (StudioExportTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 1:
                return ((StudioExportTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((StudioExportTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((StudioExportTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 4: {
                StudioExportTask task = (StudioExportTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 5:
                return ((StudioExportTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default: {
                StudioExportTask task = (StudioExportTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override // unnamed.LambdaBase
    public final Object invokeSuspend(Object result) {
        // Every Throwable is caught and rethrown through sneakyThrow, so checked exceptions from
        // the JSON and file calls can escape a method that declares none.
        try {
            switch (this.variant) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    CoroutineScope coroutineScope = (CoroutineScope) this.first;
                    LifecycleObserverScope lifecycleScope = (LifecycleObserverScope) second;
                    LifecycleRegistry lifecycleRegistry = lifecycleScope.lifecycle;
                    // The enum order is compared: the scope is registered as an observer when the
                    // state is at or past INITIALIZED. Otherwise the Job found under the Job key, if
                    // the context holds one, is cancelled with no cause.
                    if (lifecycleRegistry.state.compareTo(LifecycleState.INITIALIZED) >= 0) {
                        lifecycleRegistry.addObserver(lifecycleScope);
                    } else {
                        Job job = (Job) coroutineScope.getCoroutineContext().get(Job.Key);
                        if (job != null) {
                            job.cancel((CancellationException) null);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    StudioActivity context = (StudioActivity) this.first;
                    String code = (String) second;
                    // The request body is a one-field object, for example {"code": "ABC"}, and the
                    // response object becomes the coroutine's result.
                    JSONObject body = new JSONObject().put("code", code);
                    return (JSONObject) StudioUtil.postStudioRequest(context, "free", "refer_use", body, 30000);
                }
                case 2: {
                    ResultKt.throwOnFailure(result);
                    JSONObject config = (JSONObject) this.first;
                    String key = (String) second;
                    String host = config.getString("base");
                    ApiResponse response = VoiceService.getApi(config, host, "/v3/credits", key);
                    JSONObject responseBody = response.body;
                    int status = response.status;
                    // Any status other than 200 goes to throwApiError. The throw null after it
                    // means parsing is never reached, and it fails with a NullPointerException if
                    // that call returns.
                    if (status != 200) {
                        VoiceService.throwApiError(config, response);
                        throw null;
                    }
                    // optLong gives 0 when credits is missing. The rate prefers the response's
                    // vb_rate, then the config's, then 0.5, so a response without it and a config
                    // with 0.8 give 0.8.
                    Long credits = responseBody.optLong("credits");
                    Double storyRate = responseBody.optDouble("vb_rate", config.optDouble("vb_rate", 0.5d));
                    return new Pair(credits, storyRate);
                }
                case 3: {
                    ResultKt.throwOnFailure(result);
                    IntRange indices = CollectionsKt.getIndices((List) this.first);
                    StudioActivity activity = (StudioActivity) second;
                    int size = CollectionsKt.collectionSizeOrDefault(indices, 10);
                    // Positions match the input list: a missing or non-file frame adds null
                    // instead of being skipped, so a 3-item list always yields 3 entries.
                    ArrayList bitmaps = new ArrayList(size);
                    Iterator iterator = indices.iterator();
                    while (true) {
                        IntIterator indexIterator = (IntIterator) iterator;
                        if (!indexIterator.hasNext()) {
                            return bitmaps;
                        }
                        int index = indexIterator.nextInt();
                        File frameFile = activity.fileAt(index);
                        File file = frameFile.isFile() ? frameFile : null;
                        Bitmap bitmap = null;
                        if (file != null) {
                            String path = file.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Frames are decoded with an inSampleSize of 3, so each bitmap is
                            // smaller than the full-size image.
                            options.inSampleSize = 3;
                            bitmap = BitmapFactory.decodeFile(path, options);
                        }
                        bitmaps.add(bitmap);
                    }
                }
                case 4: {
                    ResultKt.throwOnFailure(result);
                    StudioActivity activity = (StudioActivity) this.first;
                    File dir = activity.dir;
                    // dir must be set before this body runs; otherwise throwUninitialized is
                    // called with the field name, and throw null stops execution if that call
                    // returns.
                    if (dir == null) {
                        FilmHelpers.throwUninitialized("dir");
                        throw null;
                    }
                    FilmRecipe recipe = (FilmRecipe) second;
                    File currentPhoto = activity.getOwnCharacter();
                    JSONObject dress = recipe.info.optJSONObject("dress");
                    // Without a dress object, nothing is written and the body just returns.
                    if (dress != null) {
                        File refsDir = new File(dir, "refs");
                        refsDir.mkdirs();
                        JSONObject meta = new JSONObject().put("character", dress.optString("character")).put("style", dress.optString("style"));
                        String sheet = dress.optString("sheet");
                        sheetDone: {
                            // A sheet value of own means the current photo is the character image.
                            // A missing or non-file photo ends in the exception asking the user to
                            // choose it again.
                            if (FilmHelpers.equal(sheet, "own")) {
                                if (currentPhoto != null) {
                                    if (!currentPhoto.isFile()) {
                                        currentPhoto = null;
                                    }
                                    if (currentPhoto != null) {
                                        // The file name keeps the lowercased extension while the
                                        // MIME type is normalized: photo.JPG gives character.jpg
                                        // with image/jpeg, and a file with no extension is sent as
                                        // image/png.
                                        String ext = FilesKt.getExtension(currentPhoto).toLowerCase(Locale.ROOT);
                                        String fileName = "character.".concat(ext);
                                        if (ext.equals("jpg")) {
                                            ext = "jpeg";
                                        } else if (ext.length() == 0) {
                                            ext = "png";
                                        }
                                        FilmHelpers.saveReference(refsDir, meta, "character", fileName, "image/".concat(ext), FilesKt.readBytes(currentPhoto));
                                        // Leaving the labelled block skips the remote-sheet
                                        // branch, so an own photo is never fetched as well.
                                        break sheetDone;
                                    }
                                }
                                throw new RuntimeException("Choose your character picture again.");
                            }
                            // Any other non-empty sheet is fetched, and the returned holder
                            // supplies the file name, MIME type and bytes to saveReference; an
                            // empty sheet adds no character asset.
                            if (sheet.length() > 0) {
                                Triple fetched = StudioUtil.fetchSheet(activity, sheet);
                                FilmHelpers.saveReference(refsDir, meta, "character", (String) fetched.getFirst(), (String) fetched.getSecond(), (byte[]) fetched.getThird());
                            }
                        }
                        String ref = dress.optString("style_ref");
                        // An empty style_ref becomes null and adds no style asset.
                        if (ref.length() <= 0) {
                            ref = null;
                        }
                        if (ref != null) {
                            Triple styleFetched = StudioUtil.fetchSheet(activity, ref);
                            FilmHelpers.saveReference(refsDir, meta, "style", (String) styleFetched.getFirst(), (String) styleFetched.getSecond(), (byte[]) styleFetched.getThird());
                        }
                        // meta goes to dress.json in dir only after every asset write has run.
                        File dressFile = new File(dir, "dress.json");
                        FilesKt.writeText(dressFile, meta.toString(), Charsets.UTF_8);
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    ResultKt.throwOnFailure(result);
                    StudioActivity activity = (StudioActivity) this.first;
                    File video = (File) second;
                    String look = "";
                    // look is the label of the first look whose key equals the activity's current
                    // look; with no looks, no match or a null label, it stays empty.
                    Iterable looks = activity.looks;
                    if (looks != null) {
                        Iterator lookIterator = looks.iterator();
                        Object candidate;
                        while (true) {
                            if (!lookIterator.hasNext()) {
                                candidate = null;
                                break;
                            }
                            candidate = lookIterator.next();
                            if (FilmHelpers.equal(((Look) candidate).key, activity.getLook())) {
                                break;
                            }
                        }
                        Look chosenLook = (Look) candidate;
                        if (chosenLook != null) {
                            String lookLabel = chosenLook.label;
                            look = lookLabel == null ? "" : lookLabel;
                        }
                    }
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        File root = activity.rootDir;
                        if (root == null) {
                            FilmHelpers.throwUninitialized("root");
                            throw null;
                        }
                        // Locale.US keeps the timestamp digits in ASCII whatever the default
                        // locale is, giving one folder per second under films.
                        File dst = new File(root, "films/" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
                        dst.mkdirs();
                        FilesKt.copyTo(video, new File(dst, "film.mp4"), true, 8192);
                        retriever.setDataSource(video.getPath());
                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Long duration;
                        long ms;
                        // Missing or non-numeric metadata falls back to a 0 ms duration and a 16
                        // by 9 size, so info.json always gets numbers.
                        if (durationText != null && (duration = StringsKt.toLongOrNull(durationText)) != null) {
                            ms = duration;
                        } else {
                            ms = 0L;
                        }
                        String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        Integer parsedWidth;
                        int width;
                        if (widthText != null && (parsedWidth = StringsKt.toIntOrNull(widthText)) != null) {
                            width = parsedWidth;
                        } else {
                            width = 16;
                        }
                        int height = 9;
                        String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (heightText != null) {
                            Integer parsedHeight = StringsKt.toIntOrNull(heightText);
                            if (parsedHeight != null) {
                                height = parsedHeight;
                            }
                        }
                        // The poster frame is taken a third of the way in, in microseconds: a 9000
                        // ms film gives 3000 ms, which is 3000000. A 0 duration takes the frame at
                        // the start.
                        Bitmap frame = retriever.getFrameAtTime(ms / 3L * 1000L);
                        if (frame != null) {
                            // The longer side is scaled to 480 pixels: a 1920 by 1080 frame gives
                            // scale 0.25 and a 480 by 270 poster, stored as JPEG at quality 85.
                            float scale = 480.0f / Math.max(frame.getWidth(), frame.getHeight());
                            File poster = new File(dst, "poster.jpg");
                            FileOutputStream fileOutputStream = new FileOutputStream(poster);
                            try {
                                Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale), true)
                                        .compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            } catch (Throwable th) {
                                // If compression fails, the stream is closed with that error kept
                                // and the error is rethrown; on success, the stream is closed
                                // normally below.
                                FilmHelpers.closeFinally(fileOutputStream, th);
                                throw th;
                            }
                            fileOutputStream.close();
                        }
                        String script = StringsKt.trim((CharSequence) activity.script).toString();
                        Pattern pattern = Pattern.compile("\\s+");
                        // The title is the trimmed script with every run of whitespace collapsed
                        // to a single space.
                        String title = pattern.matcher(script).replaceAll(" ");
                        File infoFile = new File(dst, "info.json");
                        JSONObject info = new JSONObject();
                        // A long title is cut to 60 characters, then back to its last space so no
                        // word is split, and then gets "..." appended. A 60-character head with no
                        // space is kept whole before the dots.
                        if (title.length() > 60) {
                            String head = StringsKt.take(title, 60);
                            int lastSpace = head.lastIndexOf(' ');
                            title = (lastSpace != -1 ? head.substring(0, lastSpace) : head).concat("...");
                        }
                        // seconds holds the duration as a fraction, so 9500 ms becomes 9.5; made
                        // is the save time in epoch milliseconds.
                        String infoText = info.put("title", title).put("look", look).put("shape", activity.getShape())
                                .put("seconds", ms / 1000.0d).put("w", width).put("h", height)
                                .put("made", System.currentTimeMillis()).toString();
                        FilesKt.writeText(infoFile, infoText, Charsets.UTF_8);
                        Log.i("SFM", "ui: FILM KEPT " + dst.getName());
                        return dst;
                    } catch (Exception e) {
                        Log.i("SFM", "ui: film not kept (" + e + ")");
                        return null;
                    } finally {
                        retriever.release();
                    }
                }
                default:
                    ResultKt.throwOnFailure(result);
                    // Copies the file in first onto the file in second.
                    FilesKt.copyTo((File) this.first, (File) second, true, 8192);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a fresh instance with the same variant and operands and the given continuation; for
     * variant 0, scope, the coroutine scope, is stored in first.
     */
    @Override // unnamed.LambdaBase
    public final Continuation create(Object scope, Continuation continuation) {
        switch (this.variant) {
            case 0: {
                StudioExportTask studioExportTask = new StudioExportTask((LifecycleObserverScope) second, continuation);
                studioExportTask.first = scope;
                return studioExportTask;
            }
            case 1:
                return new StudioExportTask((StudioActivity) this.first, (String) second, continuation, 1);
            case 2:
                return new StudioExportTask((JSONObject) this.first, (String) second, continuation, 2);
            case 3:
                return new StudioExportTask((List) this.first, (StudioActivity) second, continuation, 3);
            case 4:
                return new StudioExportTask((StudioActivity) this.first, (FilmRecipe) second, continuation, 4);
            case 5:
                return new StudioExportTask((StudioActivity) this.first, (File) second, continuation, 5);
            default:
                return new StudioExportTask((File) this.first, (File) second, continuation, 6);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
