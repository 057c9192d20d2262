/*
 * Turns a recorded voiceover into a planned film as a coroutine body. It asks the studio server
 * for the script's language and downloads any missing listening model files, resuming partial
 * ones. It then decodes the audio at 16000 Hz and feeds it in 512-sample windows through voice
 * detection and an offline Whisper recognizer to collect timed text segments. Those segments go to
 * the server with the script, look, cast and places to start a planning job, which is polled until
 * it finishes. The global StudioUtil.generation counter aborts the poll when another run
 * supersedes this one, and the ModelDownloader.INSTANCE lock keeps downloads from running
 * concurrently.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;

import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.OfflineModelConfig;
import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OfflineWhisperModelConfig;
import com.k2fsa.sherpa.onnx.SileroVadModelConfig;
import com.k2fsa.sherpa.onnx.Vad;
import com.k2fsa.sherpa.onnx.VadModelConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import online.belderio.stickfilm.StudioActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A two-argument suspend lambda: invoke builds a fresh copy through create and runs invokeSuspend
 * on it, so every run starts from its own state.
 */
public final class FilmPlanner extends LambdaBase implements Function2 {
    public final File voiceover;
    public final StudioActivity activity;
    public final String geminiKey;
    public final int listenStage;
    /**
     * Set by create to the coroutine scope; invokeSuspend reads it first to build the cancel check
     * used by the download and listening loops.
     */
    public Object scope;

    public FilmPlanner(StudioActivity activity, File voiceover, int listenStage, String geminiKey, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.voiceover = voiceover;
        this.listenStage = listenStage;
        this.geminiKey = geminiKey;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((FilmPlanner) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Copies the four captured values into a new instance and stores the scope argument in its
        // scope field.
        FilmPlanner filmPlanner = new FilmPlanner(activity, voiceover, listenStage, geminiKey, continuation);
        filmPlanner.scope = scope;
        return filmPlanner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineScope coroutineScope = (CoroutineScope) scope;
            // Rethrows at once if the value this coroutine resumed with carries a failure.
            ResultKt.throwOnFailure(result);
            File rootDir = activity.rootDir;
            // rootDir must be set before this runs; throwUninitialized throws, and the following
            // throw only ends the branch for the compiler's flow checks.
            if (rootDir == null) {
                FilmHelpers.throwUninitialized("root");
                throw null;
            }
            JSONObject languageRequest = new JSONObject().put("script", activity.script);
            // The reply's string form becomes the recognizer language in the Whisper config below.
            String language = StudioUtil.postStudioRequest(activity, "free", "language", languageRequest, 30000).toString();
            // Polled through isActive by the download retry loop and by the listening loop, so
            // cancelling the scope stops either one.
            CancelCheck cancelCheck = new CancelCheck(coroutineScope, 0);
            TextSearchDrawer progress = new TextSearchDrawer(1, activity);
            File modelDir = new File(rootDir, "models");
            List files = ModelDownloader.files;
            // Download the listening models once, as soon as any of them is missing.
            if (files == null || !files.isEmpty()) {
                // Scans for the first file whose length is zero, which covers both missing and
                // empty files; files that are already present are skipped.
                Iterator filesIterator = files.iterator();
                while (filesIterator.hasNext()) {
                    if (new File(modelDir, ((ModelEntry) filesIterator.next()).fileName).length() > 0L) {
                        continue;
                    }
                    Function1 onProgress = percent -> progress.invoke("Getting the listening files (one time)", percent);
                    // Under the lock the present and missing lists are rebuilt, because another
                    // holder of the lock may have finished some files in the meantime.
                    synchronized (ModelDownloader.INSTANCE) {
                        modelDir.mkdirs();
                        Ref.LongRef doneBytes = new Ref.LongRef();
                        ArrayList present = new ArrayList();
                        for (Object next : ModelDownloader.files) {
                            if (new File(modelDir, ((ModelEntry) next).fileName).length() > 0L) {
                                present.add(next);
                            }
                        }
                        long presentBytes = 0L;
                        for (Object next : present) {
                            presentBytes += ((ModelEntry) next).sizeBytes;
                        }
                        // Progress starts from the full size of files already on disk, so it
                        // reports bytes across the whole set rather than per file.
                        doneBytes.element = presentBytes;
                        ArrayList missing = new ArrayList();
                        for (Object next : ModelDownloader.files) {
                            if (new File(modelDir, ((ModelEntry) next).fileName).length() <= 0L) {
                                missing.add(next);
                            }
                        }
                        // If another run already fetched everything, this leaves the outer scan
                        // without downloading.
                        if (missing.isEmpty()) {
                            break;
                        }
                        long remainingBytes = 0L;
                        for (Object next : missing) {
                            ModelEntry missingFile = (ModelEntry) next;
                            // Bytes already in a .part file are subtracted because the download
                            // resumes from them; for a 100 MB file with 30 MB already present, 70
                            // MB is counted.
                            remainingBytes += missingFile.sizeBytes - new File(modelDir, missingFile.fileName + ".part").length();
                        }
                        // getUsableSpace gives 0 when the space can't be read, and the 1L lower
                        // bound skips the check in that case. With 150 MB still needed, the
                        // message asks the user to free 150 + 60 = 210 MB.
                        long free = modelDir.getUsableSpace();
                        // Keep 40 MiB spare beyond what the downloads still need.
                        if (1L <= free && free < 41943040L + remainingBytes) {
                            throw new RuntimeException("The phone is almost full. Free about " + (remainingBytes / 1000000L + 60L) + " MB for the one-time listening files, then press Start again.");
                        }
                        Ref.IntRef lastPercent = new Ref.IntRef();
                        lastPercent.element = -1;
                        downloads:
                        for (Object next : missing) {
                            ModelEntry modelFile = (ModelEntry) next;
                            File destination = new File(modelDir, modelFile.fileName);
                            File partFile = new File(modelDir, modelFile.fileName + ".part");
                            int transientFailures = 0;
                            // Each file gets its own retry loop that runs only while the scope is
                            // active; leaving it without success falls through to the
                            // DownloadCancelledException below.
                            while (cancelCheck.isActive()) {
                                try {
                                    ModelDownloader.download(modelFile.url, partFile, cancelCheck, got -> {
                                        ModelDownloader.reportProgress(doneBytes, lastPercent, onProgress, (Long) got);
                                        return Unit.INSTANCE;
                                    });
                                } catch (DownloadCancelledException e) {
                                    // Cancellation is passed straight through and never counted as
                                    // a network failure.
                                    throw e;
                                } catch (IOException e) {
                                    // The counter restarts for each file: the third IOException on
                                    // one file gives up, and each earlier failure waits 3 s before
                                    // retrying. The .part file stays on disk, so the next Start
                                    // resumes.
                                    transientFailures++;
                                    if (transientFailures >= 3) {
                                        throw new RuntimeException("The listening files could not be downloaded (no internet?). Press Start again - the download goes on from where it stopped.");
                                    }
                                    try {
                                        Thread.sleep(3000L);
                                    } catch (InterruptedException interruptedException) {
                                    }
                                    continue;
                                }
                                // When the rename fails, the finished .part file is moved by
                                // copying and then deleted, so a missing .part always means the
                                // file is complete.
                                if (!partFile.renameTo(destination)) {
                                    FilesKt.copyTo(partFile, destination, true, 8192);
                                    partFile.delete();
                                }
                                // The file's full size is added only after it is in place, so the
                                // progress bar reaches the total when the last file lands.
                                doneBytes.element += modelFile.sizeBytes;
                                ModelDownloader.reportProgress(doneBytes, lastPercent, onProgress, 0L);
                                continue downloads;
                            }
                            throw new DownloadCancelledException();
                        }
                        // All missing files are now downloaded, so the outer scan stops.
                        break;
                    }
                }
            }
            progress.invoke("Reading your voiceover...", -1);
            // Decoded at 16000 Hz to match the sample rate given to both the voice detector and
            // the feature config.
            float[] samples = StudioUtil.decodeAudioSamples(activity, Uri.fromFile(voiceover), 16000);
            // The recognizer uses the core count, held between 2 and 6 threads.
            int threads = StudioUtil.coerceInRange(Runtime.getRuntime().availableProcessors(), 2, 6);
            String vadModel = new File(modelDir, "silero_vad.onnx").getAbsolutePath();
            Vad vad = new Vad(null, new VadModelConfig(new SileroVadModelConfig(vadModel, 0.45f, 0.18f, 0.25f, 0, 6.0f, 16, null), null, 16000, 1, null, false, 50, null));
            FeatureConfig featureConfig = new FeatureConfig(16000, 80, 0.0f, 4, null);
            String encoderPath = new File(modelDir, "base-encoder.int8.onnx").getAbsolutePath();
            String decoderPath = new File(modelDir, "base-decoder.int8.onnx").getAbsolutePath();
            // Uses the language returned by the server in place of automatic detection.
            OfflineWhisperModelConfig whisperConfig = new OfflineWhisperModelConfig(encoderPath, decoderPath, language, "transcribe", 0, true, false, null, 208, null);
            String tokensPath = new File(modelDir, "base-tokens.txt").getAbsolutePath();
            OfflineModelConfig modelConfig = new OfflineModelConfig(null, null, whisperConfig, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, threads, false, null, "whisper", tokensPath,
                    null, null, 27000827, null);
            OfflineRecognizer recognizer = new OfflineRecognizer(null, new OfflineRecognizerConfig(featureConfig, modelConfig, null, null, 0, null, 0.0f, null, null, 0.0f, null, 2044, null));
            ArrayList segments = new ArrayList();
            int startIndex = 0;
            int lastPercent = -1;
            // Feeds whole 512-sample windows only, so a tail shorter than a window is never passed
            // on: 16,100 samples give 31 windows covering 15,872 samples and drop the last 228.
            while (true) {
                int endIndex = startIndex + 512;
                if (endIndex > samples.length) {
                    break;
                }
                // On cancel, both native objects are released before the throw, because nothing
                // else frees them on this path.
                if (!cancelCheck.isActive()) {
                    vad.release();
                    recognizer.release();
                    throw new CancellationException("the listening was cancelled");
                }
                float[] segment = Arrays.copyOfRange(samples, startIndex, endIndex);
                vad.acceptWaveform(segment);
                // After each window, any speech segments the detector has closed are transcribed
                // and appended to segments.
                AppUtils.transcribeSegments(vad, recognizer, segments);
                // The multiplication is done in long to avoid int overflow on long recordings;
                // 16,384 of 32,000 samples gives 51, and the UI updates only when the whole
                // percent changes.
                int percent = (int) (endIndex * 100L / samples.length);
                if (percent != lastPercent) {
                    progress.invoke("Listening to your voiceover", percent);
                    lastPercent = percent;
                }
                startIndex = endIndex;
            }
            // The flush closes the segment still open at the end of the audio so that its speech
            // is transcribed as well.
            vad.flush();
            AppUtils.transcribeSegments(vad, recognizer, segments);
            vad.release();
            recognizer.release();
            // The duration comes from the sample count at 16000 Hz, so 48,000 samples make 3.0 s.
            double voiceSeconds = samples.length / 16000.0;
            // The stage moves on from listening to planning, and the UI change is posted to the UI
            // thread.
            activity.stageIndex = listenStage + 1;
            activity.runOnUiThread(new MultiTaskRunnable(24, activity));
            activity.setProgress(-1, "Planning your film...");
            String script = activity.script;
            String look = activity.getLook();
            String shape = activity.getShape();
            String captions = activity.getCaptions();
            String hostName = activity.prefs().getString("host", "");
            String host = hostName == null ? "" : hostName;
            String chosenCharacter = activity.prefs().getString("character", "");
            String character;
            // Choosing the "own" character while no own character exists sends an empty character
            // rather than "own".
            if ((chosenCharacter == null ? "" : chosenCharacter).equals("own") && activity.getOwnCharacter() == null) {
                character = "";
            } else {
                String savedCharacter = activity.prefs().getString("character", "");
                character = savedCharacter == null ? "" : savedCharacter;
            }
            String clips;
            ClipSet clipSet = activity.clipSet;
            // Clips are requested only when the clip set has items, the look whose key matches
            // the current look supports clips, and the clip style is not "off"; every other case
            // sends "".
            if (clipSet != null && !clipSet.items.isEmpty()) {
                Iterable looks = activity.looks;
                if (looks != null) {
                    Look currentLook = null;
                    Iterator lookIterator = looks.iterator();
                    while (lookIterator.hasNext()) {
                        Object candidate = lookIterator.next();
                        if (FilmHelpers.equal(((Look) candidate).key, activity.getLook())) {
                            currentLook = (Look) candidate;
                            break;
                        }
                    }
                    if (currentLook != null && currentLook.supportsClips && !activity.getClipStyle().equals("off")) {
                        clips = activity.getClipStyle();
                    } else {
                        clips = "";
                    }
                } else {
                    clips = "";
                }
            } else {
                clips = "";
            }
            String captionColor = activity.getCaptionColor();
            List defaultCast = CastStore.defaultCast;
            SharedPreferences prefs = activity.prefs();
            JSONObject bsmObject = new JSONObject();
            JSONArray castArray = new JSONArray();
            // Each saved cast member is sent with name, role and outfit, and the saved places go
            // in the same bsm object.
            ArrayList cast = CastStore.loadCast(prefs);
            for (Object next : cast) {
                CastMember member = (CastMember) next;
                castArray.put(new JSONObject().put("name", member.name).put("role", member.role).put("outfit", member.outfit));
            }
            JSONObject bsm = bsmObject.put("cast", castArray).put("places", new JSONArray(CastStore.loadPlaces(prefs)));
            JSONArray parts = new JSONArray();
            for (Object next : segments) {
                SpeechChunk chunk = (SpeechChunk) next;
                // Each segment is sent with its start, its end and its words joined by spaces.
                parts.put(new JSONObject().put("start", chunk.start).put("end", chunk.end).put("text", String.join(" ", chunk.words)));
            }
            // This payload is kept so that a "gone" reply can restart the job with exactly the
            // same request.
            JSONObject planRequest = new JSONObject().put("script", script).put("parts", parts).put("seconds", voiceSeconds).put("gemini_key", geminiKey).put("look", look).put("shape", shape).put("captions", captions).put("host", host).put("character", character).put("clips", clips).put("caption_color", captionColor).put("lock", 1);
            planRequest.put("bsm", bsm);
            // A snapshot of the global run counter: if it changes while polling, this run is
            // abandoned with "Stopped.".
            int generationStarted = StudioUtil.generation;
            String job = ((JSONObject) StudioUtil.postStudioRequest(activity, "free", "recipe_start", planRequest, 60000)).getString("job");
            long startedAt = System.currentTimeMillis();
            int pollCount = 0;
            int transientMisses = 0;
            int misses = 0;
            while (true) {
                long elapsed = System.currentTimeMillis() - startedAt;
                // The first poll waits 400 ms, later polls wait 1 s until 10 s have passed and 3 s
                // after that; elapsed is measured before the sleep.
                Thread.sleep(pollCount == 0 ? 400L : elapsed < 10000L ? 1000L : 3000L);
                pollCount++;
                if (StudioUtil.generation != generationStarted) {
                    throw new RuntimeException("Stopped.");
                }
                // Gives up once 1,500,000 ms, that is 25 minutes, have passed since the job
                // started.
                if (elapsed > 1500000L) {
                    throw new RuntimeException("Planning your film took too long. Try again.");
                }
                JSONObject reply;
                try {
                    JSONObject poll = new JSONObject().put("job", job);
                    reply = (JSONObject) StudioUtil.postStudioRequest(activity, "free", "recipe_poll", poll, 30000);
                } catch (NetworkException e) {
                    // Up to 40 failed polls in a row are tolerated while the run is still current.
                    if (StudioUtil.generation != generationStarted || ++transientMisses > 40) {
                        throw e;
                    }
                    // continue skips the reset below, so only consecutive failures add up.
                    continue;
                }
                String state = reply.optString("state");
                if (state != null) {
                    // The switch matches on the string's hash and then confirms with equals; any
                    // other state, including a missing one, just polls again.
                    switch (state.hashCode()) {
                        case -1281977283:
                            if (state.equals("failed")) {
                                String error = reply.optString("error");
                                // An empty error from the server is replaced by a general message.
                                if (error.length() == 0) {
                                    error = "The studio could not plan this film. Try again.";
                                }
                                throw new RuntimeException(error);
                            }
                            break;
                        case 3089282:
                            if (state.equals("done")) {
                                JSONObject planResult = reply.getJSONObject("result");
                                JSONArray shotsJson = planResult.getJSONArray("shots");
                                JSONObject film = planResult.getJSONObject("film");
                                // Builds one Shot per entry, with "static" as the default move and
                                // the raw JSON object kept alongside.
                                IntRange shotIndices = StudioUtil.intRangeOf(0, shotsJson.length());
                                ArrayList shots = new ArrayList(CollectionsKt.collectionSizeOrDefault(shotIndices, 10));
                                Iterator shotIterator = shotIndices.iterator();
                                while (true) {
                                    IntIterator indexIterator = (IntIterator) shotIterator;
                                    if (!indexIterator.hasNext()) {
                                        break;
                                    }
                                    JSONObject shotJson = shotsJson.getJSONObject(indexIterator.nextInt());
                                    shots.add(new Shot(shotJson.getDouble("start"), shotJson.getDouble("end"), shotJson.optString("text"), shotJson.optString("prompt"), shotJson.optString("move", "static"), shotJson));
                                }
                                JSONArray captionsJson = planResult.optJSONArray("captions");
                                // A missing captions array becomes an empty one, so callers never
                                // get null.
                                JSONArray cues = captionsJson == null ? new JSONArray() : captionsJson;
                                boolean world = planResult.optBoolean("world");
                                String engine = planResult.optString("engine");
                                String note = planResult.optString("note");
                                return new FilmRecipe(film, shots, cues, world, engine, note, planResult);
                            }
                            break;
                        case 3178655:
                            if (state.equals("gone")) {
                                // A lost job is restarted with the same payload; the third loss
                                // throws. This count is never reset.
                                if (++misses > 2) {
                                    throw new RuntimeException("The studio server lost the plan. Try again.");
                                }
                                job = ((JSONObject) StudioUtil.postStudioRequest(activity, "free", "recipe_start", planRequest, 60000)).getString("job");
                            }
                            break;
                    }
                }
                // A poll with any readable reply clears the run of failed polls.
                transientMisses = 0;
            }
        } catch (Throwable thrown) {
            // Every error, checked ones included, leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (JSON, interruption) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception be thrown undeclared; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
