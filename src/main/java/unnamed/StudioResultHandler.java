/*
 * Routes one activity or permission result into StudioActivity, with the branch chosen by action,
 * which is fixed at construction. Action 0 takes a picked voiceover Uri, 1 a picked character
 * picture Uri, 2 and 3 the results of the picture and clip pages, 4 the sign-in page, and any
 * other value a storage permission answer. The branches read or write the activity's root folder,
 * prefs and pending requests, and most end in refreshStudio. Checked exceptions from any branch
 * leave handleResult unwrapped through rethrowUnchecked.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Dispatchers;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;

public final class StudioResultHandler implements ResultCallback {
    /**
     * Selects the branch. outcome must have the type that branch casts to (Uri, ActivityResult or
     * Boolean), otherwise a ClassCastException is thrown.
     */
    public final int action;
    public final StudioActivity activity;

    public StudioResultHandler(int action, StudioActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void handleResult(Object outcome) {
        try {
            switch (action) {
                case 0: {
                    Uri result = (Uri) outcome;
                    // A null Uri means nothing was picked, and the branch then does nothing.
                    if (result != null) {
                        StudioActivity studio = activity;
                        ContentResolver contentResolver = studio.getContentResolver();
                        // The holder keeps the file name so the default survives a failed or empty
                        // query. The same holder is passed to CaptionOrVoiceLoader below.
                        Ref.ObjectRef displayName = new Ref.ObjectRef();
                        displayName.element = "voiceover.mp3";
                        try {
                            Cursor query = contentResolver.query(result, new String[]{"_display_name"}, null, null, null);
                            if (query != null) {
                                try {
                                    if (query.moveToFirst()) {
                                        String name = query.getString(0);
                                        // A row with a null name keeps the default instead of
                                        // storing null.
                                        if (name == null) {
                                            name = (String) displayName.element;
                                        }
                                        displayName.element = name;
                                    }
                                } finally {
                                    try {
                                        query.close();
                                    } catch (Exception closeError) {
                                        // a failed close keeps the name read so far
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                            // the default name is used when the provider cannot be queried
                        }
                        // The extension comes from the display name, with "mp3" as the fallback
                        // passed to substringAfterLast, and is lowercased before filtering.
                        String rawExtension = StringsKt.substringAfterLast((String) displayName.element, '.', "mp3").toLowerCase(Locale.ROOT);
                        StringBuilder sanitized = new StringBuilder();
                        int i = 0;
                        int length = rawExtension.length();
                        // Keeps only letters and digits, so the extension can add no separators or
                        // symbols to the file name. For example, "m4a~1" becomes "m4a1".
                        while (i < length) {
                            char ch = rawExtension.charAt(i);
                            if (Character.isLetterOrDigit(ch)) {
                                sanitized.append(ch);
                            }
                            i++;
                        }
                        String extension = StringsKt.take(sanitized.toString(), 5);
                        // An extension made only of symbols, such as "~~", filters to empty and is
                        // replaced by "mp3".
                        if (extension.length() == 0) {
                            extension = "mp3";
                        }
                        File rootDir = studio.rootDir;
                        if (rootDir != null) {
                            File projectsDir = new File(rootDir, "projects");
                            projectsDir.mkdirs();
                            // The destination name is fixed, so each pick overwrites the earlier
                            // copy that has the same extension.
                            File dstFile = new File(projectsDir, "voiceover_pick." + extension);
                            // The studio shows the provider's display name, not the stored file
                            // name.
                            studio.voiceoverName = (String) displayName.element;
                            // In create mode with no project yet, the studio is refreshed before
                            // the copy is launched.
                            if (studio.overlay == null && FilmHelpers.equal(studio.mode, "create")) {
                                studio.refreshStudio(null, true);
                            }
                            // The copy goes to CaptionOrVoiceLoader through CoroutineUtils.launch.
                            // The loader gets the destination, the name holder, the extension, the
                            // projects folder and the source Uri; the studio keeps the job. It starts
                            // posted on Main, after the job is kept: a quick copy would otherwise end
                            // inside launch and leave a finished job set as "still opening".
                            CaptionOrVoiceLoader loader = new CaptionOrVoiceLoader(studio, dstFile, displayName, extension, projectsDir, result);
                            studio.voiceoverLoadJob = CoroutineUtils.launch(FilmHelpers.getOrCreateState(studio), Dispatchers.getMain(), (scope, continuation) -> loader.invokeSuspend((Continuation) continuation), 2);

                        } else FilmHelpers.throwUninitialized("root");
                    }
                    return;
                }
                case 1: {
                    Uri result = (Uri) outcome;
                    if (result != null) {
                        Exception exception;
                        StudioActivity studio = activity;
                        try {
                            ContentResolver contentResolver = studio.getContentResolver();
                            // A null stream makes the getClass check throw, which the catch below
                            // turns into the "could not be opened" message.
                            InputStream inputStream = contentResolver.openInputStream(result);
                            inputStream.getClass();
                            byte[] raw;
                            try {
                                raw = FilmHelpers.readBytes(inputStream);
                            } catch (Throwable t) {
                                // The stream is closed before the read failure is rethrown to the
                                // outer catch.
                                FilmHelpers.closeFinally(inputStream, t);
                                throw t;
                            }
                            inputStream.close();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The bounds-only pass reads the size without allocating pixels, so
                            // the sample size can be chosen before a full decode.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
                            // Doubles the sample size until the longest side fits in 2048. A
                            // 5000-pixel side gives 2500, which is still too big, then 1250, so
                            // sample is 4.
                            int sample = 1;
                            int extent = Math.max(options.outWidth, options.outHeight);
                            while (extent / sample > 2048) {
                                sample *= 2;
                            }
                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = sample;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, decodeOptions);
                            // Undecodable data fails here. This includes the case where the bounds
                            // pass left both sizes at -1 and sample stayed 1.
                            if (bitmap == null) {
                                throw new RuntimeException("not a picture");
                            }
                            File rootDir = studio.rootDir;
                            if (rootDir == null) FilmHelpers.throwUninitialized("root");
                            new File(rootDir, "projects").mkdirs();
                            // Both possible old copies are deleted, so only one character_pick
                            // file remains, whichever format is written next.
                            for (String ext : (List<String>) CollectionsKt.listOf(new String[]{"png", "jpg"})) {
                                File rootRef = studio.rootDir;
                                if (rootRef == null) FilmHelpers.throwUninitialized("root");
                                new File(rootRef, "projects/character_pick." + ext).delete();
                            }
                            // Pictures with alpha are saved as PNG so transparency survives.
                            // Others become JPEG at quality 92.
                            boolean alpha = bitmap.hasAlpha();
                            File saveRoot = studio.rootDir;
                            if (saveRoot == null) FilmHelpers.throwUninitialized("root");
                            File dst = new File(saveRoot, "projects/character_pick." + (alpha ? "png" : "jpg"));
                            FileOutputStream fos = new FileOutputStream(dst);
                            Bitmap.CompressFormat fmt = alpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                            try {
                                bitmap.compress(fmt, 92, fos);
                            } catch (Throwable t) {
                                FilmHelpers.closeFinally(fos, t);
                                throw t;
                            }
                            fos.close();
                            // The prefs store the file path relative to root and mark the
                            // character as "own".
                            studio.prefs().edit().putString("character_file", "projects/" + dst.getName()).putString("character", "own").apply();
                            Log.i("SFM", "ui: CHARACTER own " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + (dst.length() / 1024) + " KB");
                            studio.refreshStudio(null, true);
                            return;
                        } catch (Exception e) {
                            exception = e;
                        }
                        Log.i("SFM", "ui: CHARACTER own picture not opened (" + exception + ")");
                        studio.refreshStudio("This picture could not be opened.", false);
                    }
                    return;
                }
                case 2: {
                    ActivityResult pageResult = (ActivityResult) outcome;
                    Intent intent = pageResult.data;
                    // The page returns its JSON in the "result" extra. A missing intent or extra
                    // completes the request with an ok=false error object instead.
                    String resultJson = intent != null ? intent.getStringExtra("result") : null;
                    StudioActivity studio = activity;
                    // Without a pending picture request the result is dropped.
                    CompletableDeferred pendingTask = studio.picturesRequest;
                    if (pendingTask != null) {
                        // A malformed "result" string makes the JSONObject constructor throw
                        // JSONException. That exception leaves through rethrowUnchecked, and
                        // complete is not called.
                        JSONObject response = resultJson != null ? new JSONObject(resultJson) : new JSONObject().put("ok", false).put("error", "The picture page was closed before the pictures were ready.");
                        pendingTask.complete(response);
                    }
                    return;
                }
                case 3: {
                    ActivityResult pageResult = (ActivityResult) outcome;
                    Intent intent = pageResult.data;
                    String resultJson = intent != null ? intent.getStringExtra("result") : null;
                    StudioActivity studio = activity;
                    // Handled the same way as case 2, but for the pending clip request and its own
                    // error text.
                    CompletableDeferred pendingTask = studio.clipsRequest;
                    if (pendingTask != null) {
                        JSONObject response = resultJson != null ? new JSONObject(resultJson) : new JSONObject().put("ok", false).put("error", "The clip page was closed before the clips were ready.");
                        pendingTask.complete(response);
                    }
                    return;

                }
                case 4: {
                    ActivityResult activityResult = (ActivityResult) outcome;
                    String resultJson = activityResult.data != null ? activityResult.data.getStringExtra("result") : null;
                    StudioActivity studio = activity;
                    // A signed-in account is kept in "accounts", so the accounts tab lists it and the
                    // bulk pictures take it in turn. The screen is redrawn unless the work screen is up.
                    JSONObject login = new JSONObject(resultJson != null ? resultJson : "{}");
                    if (login.optBoolean("signed_in")) studio.prefs().edit().putString("accounts", studio.prefs().getString("accounts", "") + "," + login.getString("account")).apply();
                    if (studio.overlay == null) studio.refreshStudio(null, true);
                    return;
                }
                default: {
                    Boolean result = (Boolean) outcome;
                    // True means storage access was granted and the film is saved. Otherwise only
                    // a message is shown.
                    if (result) {
                        activity.saveFilmToGallery();
                    } else {
                        activity.showMessage("Allow storage to save the film to the gallery.");
                    }
                }
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
