/*
 * Handles a button press according to mode: every mode hides the keyboard, mode 1 also opens the
 * audio picker, and the default mode checks everything needed to start a film and then starts it.
 * The checks form a chain of early returns that each show one message, so only the first failure
 * is reported. When all pass, it resets the activity's stage tracking and launches the
 * unlimited-check coroutine. It then shows progress, asks for the notification permission when
 * needed, starts WorkService, and launches FilmBuilder, keeping its job in activity.filmJob.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.EditText;

import java.io.File;

import online.belderio.stickfilm.StudioActivity;
import online.belderio.stickfilm.WorkService;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class StartButtonHandler implements Callback {
    public final int mode;
    public final StudioActivity activity;
    public final EditText textField;

    public StartButtonHandler(StudioActivity activity, EditText textField, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.textField = textField;
    }

    @Override
    public final Object getValue() {
        switch (mode) {
            case 0:
                StudioActivity.dismissKeyboard(activity, textField);
                return Unit.INSTANCE;

            case 1:
                StudioActivity.dismissKeyboard(activity, textField);
                activity.audioPicker.launch(new String[]{"audio/*"});
                return Unit.INSTANCE;

            default:
                StudioActivity.dismissKeyboard(activity, textField);

                if (AppState.status.equals("downloading") || AppState.status.equals("installing")) {
                    // An update that reports downloading or installing blocks the start only while
                    // it is not stalled; a stalled update lets the film start.
                    if (!AppState.isUpdateStalled()) {
                        activity.showMessage("The app is updating. Start your film after the update.", false);
                        return Unit.INSTANCE;
                    }
                }

                UpdateInfo updateInfo = AppState.availableUpdate;
                if (updateInfo != null) {
                    // More than three versions behind blocks the start; exactly three is still
                    // allowed.
                    if (updateInfo.versionsBehind > 3L) {
                        activity.showMessage("This version of the app is too old to make a film. Update the app first (the card on top).", false);
                        return Unit.INSTANCE;
                    }
                }

                if (StringsKt.isBlank(activity.script)) {
                    activity.showMessage("Paste your script first.", false);
                    return Unit.INSTANCE;
                }

                JSONObject data = activity.voiceConfig();
                // A generated voice needs both a voice config and voice mode "ai"; every other
                // case uses a user-chosen voiceover file.
                boolean isAiVoice = data != null && activity.voiceMode().equals("ai");

                // A non-null voiceoverLoadJob counts as still loading. This runs before the file
                // check, so the user sees the loading message rather than the missing-file one.
                if (!isAiVoice && activity.voiceoverLoadJob != null) {
                    activity.showMessage("Your voiceover is still opening. Press Start in a moment.", false);
                    return Unit.INSTANCE;
                }

                File audioFile = null;
                if (!isAiVoice) {
                    audioFile = activity.voiceoverFile;
                    if (audioFile == null) {
                        activity.showMessage("Choose your voiceover file first.", false);
                        return Unit.INSTANCE;
                    }
                }

                VoiceOption voiceOption = isAiVoice ? activity.selectedVoice() : null;

                // Blocks only when the voice is missing or not ready and the matching key is also
                // empty. For example, a chosen voice that is not ready but has a key passes. A
                // null voice with a non-empty default key also passes here and is stopped by the
                // voice check below.
                if (isAiVoice && (voiceOption == null || !activity.isVoiceReady(voiceOption.id))
                        && (voiceOption == null ? activity.defaultVoiceKey() : activity.voiceKey(voiceOption.id)).length() == 0) {
                    activity.showMessage(activity.missingVoiceKeyMessage(voiceOption != null ? voiceOption.id : null), false);
                    return Unit.INSTANCE;
                }

                String voiceId = "";
                if (isAiVoice) {
                    if (voiceOption == null) {
                        activity.showMessage(activity.localizedText("novoice", "Choose a voice for your film."), false);
                        return Unit.INSTANCE;
                    }
                    voiceId = voiceOption.id;
                    if (voiceId == null) {
                        activity.showMessage(activity.localizedText("novoice", "Choose a voice for your film."), false);
                        return Unit.INSTANCE;
                    }
                }

                if (voiceOption != null) {
                    activity.rememberVoice(voiceOption);
                }

                if (activity.category().length() == 0) {
                    activity.showMessage("Choose a category first.", false);
                    return Unit.INSTANCE;
                }

                String apiKey = activity.prefs().getString("gemini_key", "");
                // The key is normalised to empty so the length checks below never read null.
                if (apiKey == null) apiKey = "";

                if (activity.unlimited && apiKey.length() == 0) {
                    activity.showMessage("Unlimited films are planned with your own Gemini key. Add it in Accounts (get one free at aistudio.google.com/apikey), then press Start again.", false);
                    return Unit.INSTANCE;
                }

                Integer freeLeft = activity.freeFilmsLeft;
                // A null count never blocks; only an exact zero does, and Unlimited bypasses it.
                // With dailyFreeFilms 5, the message names 5 twice.
                if (freeLeft != null && freeLeft == 0 && !activity.unlimited) {
                    int limit = activity.dailyFreeFilms;
                    activity.showMessage("You have made your " + limit + " free films for today. Come back tomorrow for " + limit + " more, invite friends for bonus films, or get Unlimited (Accounts).", false);
                    return Unit.INSTANCE;
                }

                // The voiceover stage is only listed when the voice is generated.
                String[] labels = new String[]{isAiVoice ? "Make your voiceover" : null, "Listen to your voiceover", "Plan your film", "Make the pictures", "Make the film"};

                // Stage tracking is reset before any coroutine is launched, so progress begins at
                // the first stage. elapsedRealtime is used because it is monotonic and unaffected
                // by wall-clock changes.
                activity.stages = CollectionsKt.listOfNotNull(labels);
                activity.stageIndex = 0;
                activity.stageStartedAt = SystemClock.elapsedRealtime();
                activity.stageNote = null;
                activity.stageProgress = 0;

                CoroutineUtils.launch(FilmHelpers.getOrCreateState(activity), null, new UnlimitedCheckCoroutine(activity, null, 0), 3);
                activity.showWorking("Making your film");

                int sdk = Build.VERSION.SDK_INT;
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // skip the request; request code 7 tags the result. The film starts whether or not
                // the permission is granted.
                if (sdk >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7);
                }

                Context applicationContext = activity.getApplicationContext();

                // These are set even if starting the service below fails, because that failure is
                // only logged.
                WorkService.running = true;
                WorkService.statusText = "Making your film...";

                try {
                    Intent intent = new Intent(applicationContext, WorkService.class).putExtra("text", "Making your film...");
                    WorkServiceStarter.start(applicationContext, intent);
                } catch (Exception e) {
                    Log.w("SFM", "work service did not start: " + e);
                }

                // The returned job replaces any previous value of activity.filmJob.
                File voiceover = audioFile;
                String voice = voiceId;
                String key = apiKey;
                activity.filmJob = CoroutineUtils.launch(FilmHelpers.getOrCreateState(activity), null, (scope, completion) -> FilmBuilderKt.buildFilm((CoroutineScope) scope, activity, voiceover, data, isAiVoice, isAiVoice ? 1 : 0, voice, key, (Continuation) completion), 3);
                return Unit.INSTANCE;
        }
    }
}
