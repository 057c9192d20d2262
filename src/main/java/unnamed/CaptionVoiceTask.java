/*
 * Runs one of five background jobs for StudioActivity as a coroutine body, picked by variant:
 * fetching a caption style sample, writing clips.json for chosen scenes, fetching or caching a
 * voice sample mp3, and building the toon, manga or caseboard assets of a project. The coroutine
 * machinery calls invoke, which uses create to build a fresh task carrying the same activity,
 * arguments and variant, then runs invokeSuspend on that copy. firstArg and secondArg have a
 * different type in each variant and are cast where used, so the cases in create and invokeSuspend
 * must agree with whatever built the task. Variants 0 and 3 hand back a value (a JSON response, a
 * cached file), and the others finish with Unit.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterator;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptionVoiceTask extends LambdaBase implements Function2 {
    /**
     * Picks the job: 0 to 3 each have their own case, and any other value takes the default
     * branch, which create always rebuilds with variant 4.
     */
    public final int variant;
    /**
     * Its type depends on variant: CaptionCard (0), FilmRecipe (1 and 4), File (2) or
     * JSONObject (3).
     */
    public final Object firstArg;
    public final StudioActivity activity;
    /**
     * Its type depends on variant: String color (0), ArrayList of scene indices (1), VoiceOption
     * (2 and 3) or String Gemini key (4).
     */
    public final Object secondArg;

    /**
     * Used by create for variants 2 and 3, where firstArg is a File or JSONObject and secondArg a
     * VoiceOption; super(2, completion) marks the lambda as taking two arguments, scope and
     * continuation.
     */
    public CaptionVoiceTask(Object firstArg, StudioActivity activity, VoiceOption secondArg, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.firstArg = firstArg;
        this.activity = activity;
        this.secondArg = secondArg;
    }

    /**
     * Used by create for variants 0, 1 and 4, whose second argument is a String or an ArrayList,
     * both Serializable.
     */
    public CaptionVoiceTask(StudioActivity activity, Object firstArg, Serializable secondArg, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        int variant = this.variant;
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation completion = (Continuation) completionArg;
        switch (variant) {
            case 0:
                // The invokeSuspend result is passed back, so whoever awaits variant 0 receives
                // the caption sample JSON.
                return ((CaptionVoiceTask) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1: {
                CaptionVoiceTask task = (CaptionVoiceTask) create(scope, completion);
                // The result is dropped and Unit returned, so variant 1 only matters for its
                // written file.
                task.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 2: {
                CaptionVoiceTask task = (CaptionVoiceTask) create(scope, completion);
                task.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 3:
                // Passes back the cached sample file returned by case 3.
                return ((CaptionVoiceTask) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default: {
                CaptionVoiceTask task = (CaptionVoiceTask) create(scope, completion);
                task.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation create(Object scopeArg, Continuation completion) {
        int variant = this.variant;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        switch (variant) {
            case 0: {
                CaptionCard card = (CaptionCard) firstArg;
                String color = (String) secondArg;
                return new CaptionVoiceTask(activity, card, color, completion, 0);
            }
            case 1: {
                FilmRecipe recipe = (FilmRecipe) firstArg;
                ArrayList list = (ArrayList) secondArg;
                return new CaptionVoiceTask(activity, recipe, list, completion, 1);
            }
            case 2: {
                File file = (File) firstArg;
                VoiceOption voice = (VoiceOption) secondArg;
                return new CaptionVoiceTask(file, activity, voice, completion, 2);
            }
            case 3: {
                JSONObject object = (JSONObject) firstArg;
                VoiceOption voice = (VoiceOption) secondArg;
                return new CaptionVoiceTask(object, activity, voice, completion, 3);
            }
            default: {
                FilmRecipe recipe = (FilmRecipe) firstArg;
                String geminiKey = (String) secondArg;
                return new CaptionVoiceTask(activity, recipe, geminiKey, completion, 4);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            switch (this.variant) {
                case 0: {
                    ResultKt.throwOnFailure($result);
                    StudioActivity activity = this.activity;
                                        String style = ((CaptionCard) firstArg).style;
                    String color = (String) this.secondArg;
                    // The whole response object is the task result; the style comes from the card
                    // and the color from secondArg.
                    return (JSONObject) StudioUtil.postStudioRequest(activity, "free", "caption_sample", new JSONObject().put("style", style).put("color", color), 30000);
                }

                case 1: {
                    ResultKt.throwOnFailure($result);
                    File dir = activity.dir;
                    // A missing project directory ends the job through throwUninitialized before
                    // anything is written.
                    if (dir == null) {
                        FilmHelpers.throwUninitialized("dir");
                        throw null;
                    }
                    FilmRecipe recipe = (FilmRecipe) firstArg;
                    ArrayList indices = (ArrayList) this.secondArg;
                    // A plan without "clips" is treated as empty, so the header gets model "",
                    // cost 0 and shape "16:9".
                    JSONObject clips = recipe.info.optJSONObject("clips");
                    if (clips == null) {
                        clips = new JSONObject();
                    }
                    File clipsFile = new File(dir, "clips.json");
                    JSONObject clipConfig = new JSONObject().put("model", clips.optString("model")).put("cost", clips.optInt("cost")).put("shape", clips.optString("shape", "16:9"));
                    JSONArray clipArray = new JSONArray();
                    int size = indices.size();
                    int i = 0;
                    // indices holds zero-based scene positions; a failing getJSONObject or
                    // getString on a scene without clip or prompt aborts the whole write.
                    while (i < size) {
                        Object item = indices.get(i);
                        i++;
                        int index = ((Number) item).intValue();
                        JSONObject clip = ((Shot) recipe.shots.get(index)).data.getJSONObject("clip");
                        JSONObject entry = new JSONObject();
                        // Pictures are numbered from 1 with three digits: index 4 gives n 5 and
                        // picture "pics/pic_005.png".
                        int number = index + 1;
                        clipArray.put(entry.put("n", number).put("picture", "pics/" + new File(dir, String.format("pics/pic_%03d.png", Arrays.copyOf(new Object[]{Integer.valueOf(number)}, 1))).getName()).put("prompt", clip.getString("prompt")).put("plain", clip.optString("plain")));
                    }
                    // toString(1) indents nested JSON by one space, and writing replaces any
                    // earlier clips.json.
                    String text = clipConfig.put("clips", clipArray).toString(1);
                    FilesKt.writeText(clipsFile, text, Charsets.UTF_8);
                    return Unit.INSTANCE;
                }

                case 2: {
                    ResultKt.throwOnFailure($result);
                    File voiceFile = (File) firstArg;
                    // A sample file of 512 bytes or more is reused; a missing or shorter file is
                    // treated as incomplete and fetched again.
                    if (!voiceFile.isFile() || voiceFile.length() < 512) {
                        StudioActivity activity = this.activity;
                                                String name = ((VoiceOption) this.secondArg).id;
                        // The response's "mp3" field holds Base64 text, decoded with the default
                        // flags and written over the file.
                        byte[] audio = Base64.decode(((JSONObject) StudioUtil.postStudioRequest(activity, "free", "voice_sample", new JSONObject().put("voice", name), 30000)).getString("mp3"), Base64.DEFAULT);
                        FilesKt.writeBytes(voiceFile, audio);
                    }
                    return Unit.INSTANCE;
                }

                case 3: {
                    ResultKt.throwOnFailure($result);
                    JSONObject sample = (JSONObject) firstArg;
                    StudioActivity activity = this.activity;
                    File root = activity.rootDir;
                    if (root == null) {
                        FilmHelpers.throwUninitialized("root");
                        throw null;
                    }
                    VoiceOption voice = (VoiceOption) this.secondArg;
                    File cacheDir = new File(root, "voice_cache");
                    cacheDir.mkdirs();
                    // The cache key joins the sample id and text, so changing either one gives a
                    // different file name.
                    String key = sample.optString("id") + "|" + sample.optString("sample");
                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    byte[] bytes = key.getBytes(Charsets.UTF_8);
                    byte[] hash = digest.digest(bytes);
                    StringBuilder hexBuilder = new StringBuilder();
                    hexBuilder.append("");
                    int index = 0;
                    // Each digest byte becomes two lowercase hex digits, -1 giving "ff", so the
                    // 20-byte SHA-1 yields a 40-character name.
                    for (byte b : hash) {
                        index++;
                        if (index > 1) {
                            hexBuilder.append("");
                        }
                        hexBuilder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                    }
                    hexBuilder.append("");
                    File cacheFile = new File(cacheDir, "sample_" + hexBuilder.toString() + ".mp3");
                    // Like case 2, an existing file of at least 512 bytes counts as cached and
                    // skips synthesis.
                    if (!cacheFile.isFile() || cacheFile.length() < 512) {
                                                                        JSONObject voiceDetails = StudioUtil.fetchVoice(activity, voice.id);
                        String sampleText = sample.optString("sample");
                        // Blank sample text is spoken as "Hello." so synthesis always gets some
                        // input; the file path is returned either way.
                        FreeVoiceClient.synthesizeToFile(voiceDetails, sampleText.length() == 0 ? "Hello." : sampleText, cacheFile, new NeverCancelled(6));
                    }
                    return cacheFile;
                }

                default: {
                    ResultKt.throwOnFailure($result);
                    StudioActivity activity = this.activity;
                    File dir = activity.dir;
                    if (dir == null) {
                        FilmHelpers.throwUninitialized("dir");
                        throw null;
                    }
                    FilmRecipe recipe = (FilmRecipe) firstArg;
                    String geminiKey = (String) this.secondArg;
                    if (recipe.engine.equals("toon")) {
                        // props is copied by reparsing its text, so the talk, map and img edits
                        // below never touch recipe.info.
                        JSONObject toon = recipe.info.getJSONObject("toon");
                        JSONObject config = new JSONObject(toon.getJSONObject("props").toString());
                        int frameCount = config.getInt("frames");
                                                activity.showProgress(-1, "Getting the drawing page...");
                        File toonDir = new File(activity.getFilesDir(), "toon");
                        File versionFile = new File(toonDir, "version.txt");
                        // A recorded version whose page/index.html is missing is reported as "" so
                        // the server sends a full set.
                        String have = versionFile.isFile() ? StringsKt.trim(FilesKt.readText(versionFile, Charsets.UTF_8)).toString() : "";
                        if (have.length() > 0 && !new File(toonDir, have + "/page/index.html").isFile()) {
                            have = "";
                        }
                        // The local version goes in "have"; a reply with "same" true keeps the
                        // files on disk and skips the download.
                        JSONObject response = (JSONObject) StudioUtil.postStudioRequest(activity, "free", "toon_assets", new JSONObject().put("have", have).put("lock", 1), 120000);
                        String versionName = response.getString("version");
                        File versionDir = new File(toonDir, versionName);
                        if (!response.optBoolean("same")) {
                            // The whole toon folder goes, old versions and version.txt included,
                            // and version.txt is written only after every file, so an interrupted
                            // download leaves no version recorded for the next run.
                            FilesKt.deleteRecursively(toonDir);
                            JSONObject files = response.getJSONObject("files");
                            Iterator iterator = files.keys();
                            while (iterator.hasNext()) {
                                String fileKey = (String) iterator.next();
                                // Any file name containing ".." ends the job before that file is
                                // written; names may hold "/" and create subfolders under page.
                                if (StringsKt.contains(fileKey, "..", false)) {
                                    throw new IllegalArgumentException("bad file name");
                                }
                                File target = new File(versionDir, "page/" + fileKey);
                                File parentDir = target.getParentFile();
                                if (parentDir != null) {
                                    parentDir.mkdirs();
                                }
                                byte[] content = Base64.decode(files.getString(fileKey), Base64.DEFAULT);
                                FilesKt.writeBytes(target, content);
                            }
                            JSONObject sfx = response.getJSONObject("sfx");
                            Iterator sfxIt = sfx.keys();
                            while (sfxIt.hasNext()) {
                                String soundName = (String) sfxIt.next();
                                // Sound names may contain neither ".." nor "/", so each lands
                                // directly in sfx as name.pcm.
                                if (StringsKt.contains(soundName, "..", false) || StringsKt.contains(soundName, "/", false)) {
                                    throw new IllegalArgumentException("bad sound name");
                                }
                                File target = new File(versionDir, "sfx/" + soundName + ".pcm");
                                File parentDir = target.getParentFile();
                                if (parentDir != null) {
                                    parentDir.mkdirs();
                                }
                                byte[] content = Base64.decode(sfx.getString(soundName), Base64.DEFAULT);
                                FilesKt.writeBytes(target, content);
                            }
                            // A reply without sfx_rate records 44100, the same default used when
                            // mixing below; the sfx folder is made even when no sound came.
                            new File(versionDir, "sfx").mkdirs();
                            FilesKt.writeText(new File(versionDir, "sfx/rate.txt"), String.valueOf(response.optInt("sfx_rate", 44100)), Charsets.UTF_8);
                            FilesKt.writeText(versionFile, versionName, Charsets.UTF_8);
                        }
                        File[] pageFiles = new File(versionDir, "page").listFiles();
                        if (pageFiles != null) {
                            // The first page file ending in ".lock" triggers one key request for
                            // this version; the decoded key goes to SessionKey.bytes for
                            // other code, and no request is made without such a file.
                            for (File pageFile : pageFiles) {
                                String name = pageFile.getName();
                                if (name.endsWith(".lock")) {
                                                                        activity.showProgress(-1, "Unlocking the drawing engine...");
                                    String lockedVersion = versionDir.getName();
                                    byte[] keyBytes = Base64.decode(((JSONObject) StudioUtil.postStudioRequest(activity, "free", "toon_key", new JSONObject().put("version", lockedVersion), 60000)).getString("key"), 0);
                                    SessionKey.bytes = keyBytes;
                                    break;
                                }
                            }
                        }
                        // Only the first file matched by VoiceoverFileFilter(2) is used; with none,
                        // talk stays an empty array.
                        File[] audioFiles = dir.listFiles(new VoiceoverFileFilter(2));
                        File voiceTrack = audioFiles != null && audioFiles.length != 0 ? audioFiles[0] : null;
                        JSONArray talkArray;
                        if (voiceTrack != null) {
                            Uri uri = Uri.fromFile(voiceTrack);
                            // Audio is decoded at 16000 Hz, and the filter below halves it to 8000
                            // Hz.
                            float[] samples = StudioUtil.decodeAudioSamples(activity, uri, 16000);
                            // 63-tap Blackman-windowed sinc low-pass filter, applied before halving the sample rate
                            double[] kernel = new double[63];
                            for (int t = 0; t < 63; t++) {
                                // Offsets run from -31 to 31, so the kernel is symmetric about tap
                                // 31; offset 0 takes a fixed value since the formula would divide
                                // by zero.
                                int offset = t - 31;
                                double tap;
                                if (offset == 0) {
                                    tap = 0.485;
                                } else {
                                    double x = offset;
                                    tap = Math.sin(1.5236724369910497 * x) / (x * 3.141592653589793);
                                }
                                double position = t;
                                // Together with the 0.08 term this gives the Blackman window 0.42
                                // − 0.5cos(2πt/62) + 0.08cos(4πt/62) across the 63 taps.
                                double window = 0.42 - Math.cos(6.283185307179586 * position / 62.0) * 0.5;
                                kernel[t] = (Math.cos(position * 12.566370614359172 / 62.0) * 0.08 + window) * tap;
                            }
                            double kernelSum = 0.0;
                            // Scaling the taps to sum to 1 keeps a constant input at its level
                            // after filtering.
                            for (int t = 0; t < 63; t++) {
                                kernelSum += kernel[t];
                            }
                            for (int t = 0; t < 63; t++) {
                                kernel[t] /= kernelSum;
                            }
                            // Every second filtered sample is kept and an odd last sample is
                            // dropped: 16001 input samples give 8000.
                            int half = samples.length / 2;
                            float[] decimated = new float[half];
                            for (int n = 0; n < half; n++) {
                                // Output n is centred on input 2n; taps falling before the start
                                // or past the end are skipped, acting as zeros.
                                int start = n * 2 - 31;
                                double acc = 0.0;
                                for (int t = 0; t < 63; t++) {
                                    int sampleIndex = start + t;
                                    if (sampleIndex >= 0 && sampleIndex < samples.length) {
                                        acc = kernel[t] * samples[sampleIndex] + acc;
                                    }
                                }
                                decimated[n] = (float) acc;
                            }
                            // RMS loudness per video frame, 266 samples of the halved signal each
                            double[] levels = new double[frameCount];
                            int next;
                            // Frame f covers samples 266f up to 266(f+1), cut at half; with half
                            // 1000, frame 3 covers 798 to 999 and frame 4 onwards stays 0. 266
                            // samples at 8000 Hz is just under the 1/30 second that the cue timing
                            // below uses per frame.
                            for (int frame = 0; frame < frameCount; frame = next) {
                                int from = frame * 266;
                                next = frame + 1;
                                int to = Math.min(half, next * 266);
                                if (from < to) {
                                    double energy = 0.0;
                                    for (int n = from; n < to; n++) {
                                        double value = decimated[n];
                                        energy = value * value + energy;
                                    }
                                    levels[frame] = Math.sqrt(energy / (to - from));
                                }
                            }
                            // normalise against the 95th percentile level
                            double reference;
                            if (frameCount > 0) {
                                double[] sorted;
                                if (frameCount == 0) {
                                    sorted = levels;
                                } else {
                                    sorted = Arrays.copyOf(levels, frameCount);
                                    if (sorted.length > 1) {
                                        Arrays.sort(sorted);
                                    }
                                }
                                // The reference is the level at rank floor(0.95 × frameCount) in
                                // sorted order: with 20 frames rank 19, the loudest, and with 100
                                // frames rank 95.
                                int rank = (int) (frameCount * 0.95);
                                int last = frameCount - 1;
                                reference = sorted[rank > last ? last : rank];
                            } else {
                                reference = 1.0;
                            }
                            // An all-silent track gives a reference of 0, replaced by 1 so the
                            // division below stays finite and all levels stay 0.
                            if (reference == 0.0) {
                                reference = 1.0;
                            }
                            talkArray = new JSONArray();
                            double smoothed = 0.0;
                            for (int frame = 0; frame < frameCount; frame++) {
                                // Each level is capped at 1 relative to the reference and blended
                                // 55% new with 45% previous; a steady level at the reference gives
                                // 0.55, 0.7975, 0.909 over three frames. Values up to 0.12 are
                                // written as 0, others rounded to three decimals.
                                smoothed = Math.min(1.0, levels[frame] / reference) * 0.55 + smoothed * 0.45;
                                talkArray.put(smoothed > 0.12 ? Math.round(smoothed * 1000.0) / 1000.0 : 0.0);
                            }
                        } else {
                            talkArray = new JSONArray();
                        }
                        config.put("talk", talkArray);
                        JSONArray shots = config.getJSONArray("shots");
                        int shotCount = shots.length();
                        int picturesState = 0;
                        // Every shot loses its "map" field; the progress message shows once, at
                        // the first shot that has one.
                        for (int shotIndex = 0; shotIndex < shotCount; shotIndex++) {
                            JSONObject shot = shots.getJSONObject(shotIndex);
                            String urlText = shot.optString("map");
                            shot.remove("map");
                            if (urlText.length() != 0) {
                                if (picturesState == 0) {
                                                                        activity.showProgress(-1, "Getting the map pictures...");
                                    picturesState = 1;
                                }
                                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                                byte[] urlBytes = urlText.getBytes(Charsets.UTF_8);
                                byte[] urlHash = digest.digest(urlBytes);
                                // Equal map URLs give the same file name, built from the first 6
                                // digest bytes in hex, so a picture already on disk
                                // is never downloaded again.
                                File imageFile = new File(dir, "maps/map_" + FilmHelpers.toHex(Arrays.copyOf(urlHash, 6)) + ".jpg");
                                if (!imageFile.isFile()) {
                                    // Up to three attempts with a 3 s pause after each failed one;
                                    // a success breaks out before the pause.
                                    for (int attempt = 1; attempt < 4; attempt++) {
                                        try {
                                            HttpURLConnection http = (HttpURLConnection) new URL(urlText).openConnection();
                                            try {
                                                http.setConnectTimeout(20000);
                                                http.setReadTimeout(60000);
                                                http.setRequestProperty("User-Agent", "StickFilmStudio/2.2");
                                                InputStream stream = http.getInputStream();
                                                byte[] body;
                                                try {
                                                    body = FilmHelpers.readBytes(stream);
                                                } catch (Throwable thrown) {
                                                    FilmHelpers.closeFinally(stream, thrown);
                                                    throw thrown;
                                                }
                                                stream.close();
                                                int status = http.getResponseCode();
                                                // Only a 2xx reply longer than 20000 bytes is saved;
                                                // a shorter body counts as a failed attempt and is
                                                // retried.
                                                if (200 <= status && status < 300 && body.length > 20000) {
                                                    File parentDir = imageFile.getParentFile();
                                                    if (parentDir != null) {
                                                        parentDir.mkdirs();
                                                    }
                                                    FilesKt.writeBytes(imageFile, body);
                                                    break;
                                                }
                                            } finally {
                                                http.disconnect();
                                            }
                                        } catch (Exception e) {
                                            // Any error, including an HTTP error status raised by
                                            // getInputStream, is logged with at most 80 characters
                                            // and the loop moves on.
                                            Log.i("SFM", "map picture try " + attempt + ": " + StringsKt.take(e.toString(), 80));
                                        }
                                        Thread.sleep(3000);
                                    }
                                }
                                // A shot whose picture never arrived keeps no img and simply loses
                                // its map link.
                                if (imageFile.isFile()) {
                                    shot.put("img", Uri.fromFile(imageFile).toString());
                                }
                            }
                        }
                        // Written only after talk and img are filled in, so the file holds the
                        // final props.
                        File propsFile = new File(dir, "toon_props.json");
                        String propsText = config.toString();
                        FilesKt.writeText(propsFile, propsText, Charsets.UTF_8);
                        // Each cue is an array of a sound name and a start frame; with no cues no
                        // sound file is made.
                        JSONArray cues = toon.optJSONArray("cues");
                        if (cues == null) {
                            cues = new JSONArray();
                        }
                        File soundFile = new File(dir, "toon_sfx.wav");
                        if (cues.length() != 0) {
                            File rateFile = new File(versionDir, "sfx/rate.txt");
                            // Without rate.txt, or with text that isn't a whole number, mixing
                            // uses 44100 Hz.
                            if (!rateFile.isFile()) {
                                rateFile = null;
                            }
                            String rateText = rateFile != null ? StringsKt.trim(FilesKt.readText(rateFile, Charsets.UTF_8)).toString() : null;
                            Integer parsedRate = rateText != null ? StringsKt.toIntOrNull(rateText) : null;
                            int sampleRate = parsedRate != null ? parsedRate : 44100;
                            // The product is taken in long so large frame counts can't overflow
                            // int: 300 frames at 44100 Hz give 441000 samples.
                            int samples = (int) ((long) frameCount * sampleRate / 30L);
                            float[] mix = new float[samples];
                            HashMap cache = new HashMap();
                            boolean addedAny = false;
                            int cueCount = cues.length();
                            int cueIndex = 0;
                            while (cueIndex < cueCount) {
                                JSONArray cue = cues.getJSONArray(cueIndex);
                                File cueFile = new File(versionDir, "sfx/" + cue.getString(0) + ".pcm");
                                if (cueFile.isFile()) {
                                    String cueName = cue.getString(0);
                                    short[] buffer = (short[]) cache.get(cueName);
                                    if (buffer == null) {
                                        // Each .pcm file is read as 16-bit little-endian mono and
                                        // cached by name, so a sound used by many cues is read
                                        // once.
                                        ShortBuffer shortBuffer = ByteBuffer.wrap(FilesKt.readBytes(cueFile)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                        buffer = new short[shortBuffer.remaining()];
                                        shortBuffer.get(buffer);
                                        cache.put(cueName, buffer);
                                    }
                                    // Frames convert to samples at 30 per second: frame 45 at
                                    // 44100 Hz starts at 66150; a negative start begins at 0 and
                                    // anything past the end of the mix is cut.
                                    int cueStart = (int) (cue.getInt(1) / 30.0 * sampleRate);
                                    if (cueStart < 0) {
                                        cueStart = 0;
                                    }
                                    int sampleIndex = 0;
                                    int sampleCount = buffer.length;
                                    while (sampleIndex < sampleCount) {
                                        int index = cueStart + sampleIndex;
                                        if (index >= samples) {
                                            break;
                                        }
                                        // Overlapping cues add up in float, each sample scaled
                                        // from 16-bit range to about ±1.
                                        mix[index] = mix[index] + (buffer[sampleIndex] / 32767.0f);
                                        sampleIndex++;
                                    }
                                    addedAny = true;
                                }
                                cueIndex++;
                            }
                            // A WAV is written only if at least one cue's file existed; otherwise
                            // the project gets no sound name.
                            if (addedAny) {
                                int dataSize = samples * 2;
                                ByteBuffer data = ByteBuffer.allocate(dataSize).order(ByteOrder.LITTLE_ENDIAN);
                                for (int i = 0; i < samples; i++) {
                                    data.putShort((short) (StudioUtil.coerceInUnit(mix[i], -1.0f) * 32767.0f));
                                }
                                // 44-byte WAV header: PCM, mono, 16 bit
                                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                                // Header fields in order: RIFF size data+36, fmt chunk 16 bytes,
                                // format 1, 1 channel, the sample rate, byte rate rate×2, block
                                // align 2, 16 bits, then the data size.
                                header.put("RIFF".getBytes(Charsets.UTF_8)).putInt(dataSize + 36).put("WAVE".getBytes(Charsets.UTF_8)).put("fmt ".getBytes(Charsets.UTF_8)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes(Charsets.UTF_8)).putInt(dataSize);
                                File parentDir = soundFile.getParentFile();
                                if (parentDir != null) {
                                    parentDir.mkdirs();
                                }
                                RandomAccessFile output = new RandomAccessFile(soundFile, "rw");
                                try {
                                    // Truncating first stops a longer earlier file from leaving
                                    // old bytes after the new data.
                                    output.setLength(0);
                                    output.write(header.array());
                                    output.write(data.array());
                                } catch (Throwable thrown) {
                                    FilmHelpers.closeFinally(output, thrown);
                                    throw thrown;
                                }
                                output.close();
                            } else {
                                soundFile = null;
                            }
                        } else {
                            soundFile = null;
                        }
                        File toonFile = new File(dir, "toon.json");
                        // toon.json holds the absolute page folder, the props file name relative
                        // to the project, and the sound file name or "" when none was made.
                        JSONObject toonConfig = new JSONObject().put("page", new File(versionDir, "page").getAbsolutePath()).put("props", "toon_props.json");
                        String soundFileName = soundFile != null ? soundFile.getName() : null;
                        if (soundFileName == null) {
                            soundFileName = "";
                        }
                        String toonText = toonConfig.put("sound", soundFileName).toString();
                        FilesKt.writeText(toonFile, toonText, Charsets.UTF_8);
                    } else {
                        String kind = recipe.engine;
                        String listKey;
                        // Manga scenes keep their entries under "labels" and caseboard scenes
                        // under "arrows"; any other kind ends the job with nothing done.
                        if (kind.equals("manga")) {
                            listKey = "labels";
                        } else {
                            if (!kind.equals("caseboard")) {
                                return Unit.INSTANCE;
                            }
                            listKey = "arrows";
                        }
                        // A blank geminiKey skips placement entirely.
                        if (!StringsKt.isBlank(geminiKey)) {
                            ArrayList scenes = recipe.shots;
                            ArrayList labelledScenes = new ArrayList();
                            Iterator sceneIterator = scenes.iterator();
                            // The wrapper pairs each scene with its original index, and only
                            // scenes whose kind object has a non-empty list are kept, so picture
                            // numbers still follow the full scene order.
                            IndexingIterator wrapper = new IndexingIterator(sceneIterator);
                            while (wrapper.hasNext()) {
                                Object item = wrapper.next();
                                JSONObject sceneData = ((Shot) ((IndexedValue) item).getValue()).data.optJSONObject(recipe.engine);
                                JSONArray entries;
                                int count;
                                if (sceneData != null && (entries = sceneData.optJSONArray(listKey)) != null) {
                                    count = entries.length();
                                } else {
                                    count = 0;
                                }
                                if (count > 0) {
                                    labelledScenes.add(item);
                                }
                            }
                            int size = labelledScenes.size();
                            int index = 0;
                            int position = 0;
                            while (position < size) {
                                Object labelled = labelledScenes.get(position);
                                position++;
                                int nextIndex = index + 1;
                                // Guards the running counter against int overflow before it is
                                // used.
                                if (index < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                    throw null;
                                }
                                IndexedValue indexedValue = (IndexedValue) labelled;
                                int sceneIndex = indexedValue.getIndex();
                                Shot scene = (Shot) indexedValue.getValue();
                                // Progress is the share of listed scenes already done: with 3
                                // scenes it shows 0, 33 and 66.
                                int progress = index * 100 / labelledScenes.size();
                                                                activity.showProgress(progress, "Placing the arrows");
                                JSONArray labels = scene.data.getJSONObject(recipe.engine).getJSONArray(listKey);
                                int labelCount = labels.length();
                                for (int i = 0; i < labelCount; i++) {
                                    JSONObject label = labels.getJSONObject(i);
                                    // Entries that already have "to" are left alone, so a rerun
                                    // only places new ones; entries without "part" are skipped
                                    // too.
                                    boolean placed = label.has("to");
                                    if (!placed) {
                                        String part = label.optString("part");
                                        if (part.length() != 0) {
                                            try {
                                                String picturePath = String.format("pics/pic_%03d.png", Arrays.copyOf(new Object[]{Integer.valueOf(sceneIndex + 1)}, 1));
                                                // A scene without its picture file skips that entry
                                                // and goes on to the next one.
                                                File pictureFile = new File(dir, picturePath);
                                                byte[] imageBytes = pictureFile.isFile() ? FilesKt.readBytes(pictureFile) : null;
                                                if (imageBytes == null) {
                                                    continue;
                                                }
                                                String wantedPart = label.getString("part");
                                                // A null result leaves the entry unplaced; otherwise
                                                // "to" is copied and "from" only when present.
                                                JSONObject result = StudioUtil.locatePart(activity, geminiKey, imageBytes, wantedPart);
                                                if (result != null) {
                                                    label.put("to", result.getJSONArray("to"));
                                                    JSONArray fromArray = result.optJSONArray("from");
                                                    if (fromArray != null) {
                                                        label.put("from", fromArray);
                                                    }
                                                }
                                            } catch (LicenceException e) {
                                                throw e;
                                            } catch (Exception e) {
                                                // a failed label is skipped, the others are still placed
                                            }
                                        }
                                    }
                                }
                                index = nextIndex;
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T isn't checked at run time, so the original throwable is thrown as is while the
     * method signature stays free of checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
