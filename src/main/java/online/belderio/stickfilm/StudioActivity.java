/*
 * Holds the state that the studio's screens, pickers and film job read and write, and rebuilds the
 * whole view from it: renderScreen picks the content by mode, and showScreen wraps it with a
 * header and the tab row. The create screen's choices and the keys live in the preferences and are
 * read fresh on each call, so a saved choice shows at the next redraw. The film job waits on the
 * studio through makePictures, reviewStoryboard and makeClips. Each parks a CompletableDeferred in
 * a field, opens a page or screen on the UI thread and awaits it. While a job screen is up,
 * overlay is non-null, and refreshScreen shows the working screen instead of a tab.
 */
package online.belderio.stickfilm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.Callback;
import unnamed.CaptionCard;
import unnamed.CaptionOrVoiceLoader;
import unnamed.CaptionVoiceTask;
import unnamed.ClipSet;
import unnamed.CoroutineUtils;
import unnamed.FilmRecipe;
import unnamed.FilmHelpers;
import unnamed.KeyCheckAction;
import unnamed.KeySaveTask;
import unnamed.Lazy;
import unnamed.PurchaseFlow;
import unnamed.ReferralRedeemTask;
import unnamed.ScreenFactory;
import unnamed.StartButtonHandler;
import unnamed.StudioAction;
import unnamed.StudioResultHandler;
import unnamed.StudioUtil;
import unnamed.UpdateTask;
import unnamed.UnlimitedCheckCoroutine;
import unnamed.UpdateCheckTask;
import unnamed.VoiceCreditsLoader;
import unnamed.VoiceOption;
import unnamed.VoiceService;

/*
 * The studio: the launcher screen. It keeps the state every studio job reads and writes (the root
 * and project folders, the script and the choices of the create screen, the account, the film's
 * stages) and builds its screens in code with ScreenFactory: a header, the tab's content and the
 * tab row; while a film is made, the working screen with its stages and status line.
 */
public final class StudioActivity extends BaseActivity {
    /**
     * Filled on first use from StudioAction 10; prefs() casts its value to SharedPreferences, so
     * every preference read and write in this class goes through that one instance.
     */
    public final Lazy preferencesLazy = new Lazy(new StudioAction(10, this));
    /**
     * Filled on first use from StudioAction 11; screens() casts its value to ScreenFactory, which
     * builds every view on these screens.
     */
    public final Lazy screensLazy = new Lazy(new StudioAction(11, this));

    // Pickers and pages answer through StudioResultHandler, one action each.
    public final Launcher audioPicker = registerForActivityResult(OPEN_DOCUMENT, new StudioResultHandler(0, this));
    public final Launcher imagePicker = registerForActivityResult(GET_CONTENT, new StudioResultHandler(1, this));
    /**
     * Started by makePictures with the BulkActivity intent; the answer goes to StudioResultHandler
     * action 2.
     */
    public final Launcher picturesPage = registerForActivityResult(FOR_RESULT, new StudioResultHandler(2, this));
    /**
     * Started by makeClips with ClipActivity and the project folder as "dir"; ClipActivity ends
     * with its JSON report in the "result" extra.
     */
    public final Launcher clipsPage = registerForActivityResult(FOR_RESULT, new StudioResultHandler(3, this));
    /**
     * Started from the accounts tab with BulkActivity and a "login" extra of the form "accN".
     */
    public final Launcher accountPage = registerForActivityResult(FOR_RESULT, new StudioResultHandler(4, this));
    /**
     * Started only by saveFilm, below Android 10, when the write permission is not yet granted.
     */
    public final Launcher storagePermission = registerForActivityResult(PERMISSION, new StudioResultHandler(5, this));

    /**
     * The external files folder, or the internal one when there is none; films, voice_cache, the
     * character picture and jobPath are all taken relative to it.
     */
    public File rootDir;
    /**
     * The current project, rootDir/projects/current; pics, plan.json, dress.json, clips.json and
     * ClipActivity's clips folder all sit under it.
     */
    public File dir;
    /**
     * The create screen's script; screenCallback copies the field into it before each redraw, and
     * StudioStep 0 copies it when Start is tapped.
     */
    public String script = "";
    /**
     * One of "home", "create", "films", "accounts", "settings" or "setup"; renderScreen draws the
     * home content for any other value, and showScreen capitalises it as the back header's title.
     */
    public String mode = "home";
    /**
     * Drawn at the top of the content, green when messageOk is set and red otherwise; null draws
     * nothing.
     */
    public String message;
    public boolean messageOk;

    /**
     * The source of the option lists, localized texts and voice config; null until it has loaded,
     * and every reader here checks for that.
     */
    public JSONObject studioData;
    /**
     * Set by loadData; while true, home reads "Loading..." and hides its Try again button.
     */
    public boolean isLoading;
    public JSONObject account;
    public boolean unlimited;
    /**
     * Null when the account data has no "free_left"; the accounts tab then shows dailyFreeFilms
     * instead.
     */
    public Integer freeFilmsLeft;
    public int dailyFreeFilms;
    /**
     * While true, each onResume asks the Unlimited status again; applyUnlimitedStatus clears it as
     * soon as Unlimited is on.
     */
    public boolean awaitingPurchase;
    public JSONObject referralResult;

    public File voiceoverFile;
    public String voiceoverName;
    public Job voiceoverLoadJob;
    /**
     * The AI voice choices; loadVoices replaces the whole list on the UI thread, and it starts
     * empty.
     */
    public List voices = Collections.emptyList();
    public Pair rate;
    public Pair voiceCredits;
    public String voiceCreditsError;
    public String voiceNotice;
    public int voiceState;
    /**
     * A pair of the key "captions|colour" and its card JSON; the create screen draws the card only
     * while that key matches the current choices.
     */
    public Pair captionColourCard;
    /**
     * The voice config object that loadVoices last ran for; renderScreen compares it by identity
     * to decide whether to load the voices again.
     */
    public JSONObject voicesFor;
    /**
     * Shown by showSettings when it is called without text and this is not empty.
     */
    public String pendingMessage = "";

    public List looks;
    public ClipSet clipSet;

    /**
     * The names listed on the working screen; stageIndex marks the current one, and earlier ones
     * are marked done.
     */
    public List stages = Collections.emptyList();
    public int stageIndex;
    public long stageStartedAt;
    public String stageNote;
    public int stageProgress;
    public Job filmJob;
    /**
     * Completed with BulkActivity's JSON answer; makePictures turns that answer into the list of
     * pictures.
     */
    public CompletableDeferred picturesRequest;
    /**
     * Completed with ClipActivity's JSON answer; makeClips turns a report with ok false into a
     * failure.
     */
    public CompletableDeferred clipsRequest;
    /**
     * Completed with true to make the film or false to make the pictures again, by the storyboard
     * screen's two buttons.
     */
    public CompletableDeferred storyboardAnswer;
    /**
     * Set by showFilm; the films tab plays it, and saveFilmToGallery copies it.
     */
    public File lastFilm;

    public ScrollView screenView;
    public LinearLayout createScreen;
    /**
     * Non-null while the working or storyboard screen is up; it picks refreshScreen's path, the
     * plain header and the Stop-like back action.
     */
    public Object overlay;
    public TextView statusView;
    /**
     * After renderScreen this is the tab's content column; after showWorking it is the empty stage
     * column under the title.
     */
    public ViewGroup panelContainer;
    /**
     * Run once at the start of the next renderScreen, so text typed into a field that is about to
     * be replaced is kept.
     */
    public Runnable screenCallback;
    /**
     * Set by confirm; showHome runs and clears it, so an open dialog is closed when the screen
     * goes home under it.
     */
    public Callback onDialogClose;
    public Callback backCallback;
    /**
     * The key setup step now shown, from 0; the setup screen takes the key on the step its config
     * names last.
     */
    public int setupStep;

    // The create screen's option lists: the studio data's list, the pref it is kept in, its title.
    static final String[][] OPTION_LISTS = {{"categories", "category", "Category"}, {"looks", "look", "Look"}, {"shapes", "shape", "Shape"},
            {"captions", "captions", "Captions"}, {"caption_colors", "caption_color", "Caption colour"}, {"clip_styles", "clip_style", "Clips"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File files = getExternalFilesDir(null);
        rootDir = files != null ? files : getFilesDir();
        dir = new File(rootDir, "projects/current");
        // The voiceover chosen earlier comes back only if its saved path still names a file; its
        // name falls back to the file's own name.
        String voicePath = prefs().getString("voice_path", "");
        if (voicePath != null && voicePath.length() > 0 && new File(voicePath).isFile()) {
            voiceoverFile = new File(voicePath);
            voiceoverName = prefs().getString("voice_name", voiceoverFile.getName());
        }
        // Back presses go through BackPressCallback 1, tied to this activity's lifecycle.
        backDispatcher.addCallback(this, new BackPressCallback(1, this));
        // Each AppState notice redraws this studio; onDestroy empties the whole listener list, not
        // just this entry.
        AppState.listeners.add(this::refreshScreen);
        // The home screen is drawn before loading starts, so there is a screen while the studio
        // data is fetched.
        showHome(null, false);
        loadData();
        // Asks the Unlimited status once at start, in the studio's coroutine scope.
        CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, new UnlimitedCheckCoroutine(this, null, 0), 3);
        checkForUpdates(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the checkout page: the Unlimited status is asked again.
        if (awaitingPurchase) CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, new UnlimitedCheckCoroutine(this, null, 1), 3);
    }

    @Override
    protected void onDestroy() {
        AppState.listeners.clear();
        super.onDestroy();
    }

    /**
     * Always the lazy's single instance, so the getters below stay cheap to call on every redraw.
     */
    public final SharedPreferences prefs() {
        return (SharedPreferences) preferencesLazy.getValue();
    }

    public final ScreenFactory screens() {
        return (ScreenFactory) screensLazy.getValue();
    }

    /**
     * Hides the keyboard only when the input service is there, but always clears the field's
     * focus.
     */
    public static void dismissKeyboard(StudioActivity activity, EditText field) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) keyboard.hideSoftInputFromWindow(field.getWindowToken(), 0);
        field.clearFocus();
    }

    public final void showMessage(String text) {
        showMessage(text, false);
    }

    /**
     * Posted to the UI thread, so worker threads can call it; good news gets a short toast and
     * anything else a long one.
     */
    public final void showMessage(String text, boolean good) {
        runOnUiThread(() -> Toast.makeText(this, text, good ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show());
    }

    /**
     * True only while the activity is neither finishing nor destroyed and its lifecycle is at
     * least STARTED.
     */
    public final boolean isShown() {
        return !isFinishing() && !isDestroyed() && lifecycle.state.compareTo(unnamed.LifecycleState.STARTED) >= 0;
    }

    // ---- data and account

    public final void loadData() {
        // Set before the load starts, so any redraw meanwhile shows "Loading...".
        isLoading = true;
        new UpdateTask(this, 1, new StudioAction(5, this)).getValue();
    }

    public final void checkForUpdates(boolean showResult) {
        // Runs UpdateCheckTask in the studio's scope; showResult is passed through unchanged.
        CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, (scope, continuation) -> new UpdateCheckTask(showResult, this).run((Continuation) continuation), 3);
    }

    /**
     * Missing fields keep what was known. For example, {"free_per_day":3} leaves unlimited as it
     * was, sets the daily count to 3 and sets freeFilmsLeft to null. The data must not be null.
     */
    public final void applyAccount(JSONObject data) {
        account = data;
        freeFilmsLeft = data.has("free_left") ? data.optInt("free_left") : null;
        dailyFreeFilms = data.optInt("free_per_day", dailyFreeFilms);
        unlimited = data.optBoolean("unlimited", unlimited);
    }

    public final void onAccountLoaded() {
        // Reapplies the account field itself, so it must already be set; the redraw is posted to
        // the UI thread.
        applyAccount(account);
        runOnUiThread(this::refreshScreen);
    }

    public final void applyUnlimitedStatus(JSONObject status) {
        // A null status counts as not Unlimited; a purchase stays awaited only while Unlimited is
        // still off, so true then active clears it, and true then inactive keeps it.
        unlimited = status != null && status.optBoolean("active", false);
        awaitingPurchase = awaitingPurchase && !unlimited;
    }

    // ---- the choices of the create screen (kept in prefs "studio")

    public final String category() {
        // Defaults when nothing is saved: category and look are empty (none chosen), shape
        // "landscape", captions "on", clip style "off", caption colour "yellow".
        return prefs().getString("category", "");
    }

    public final String getLook() {
        return prefs().getString("look", "");
    }

    public final String getShape() {
        return prefs().getString("shape", "landscape");
    }

    public final String getCaptions() {
        return prefs().getString("captions", "on");
    }

    public final String getClipStyle() {
        return prefs().getString("clip_style", "off");
    }

    public final String getCaptionColor() {
        return prefs().getString("caption_color", "yellow");
    }

    public final File getOwnCharacter() {
        // The path is relative to rootDir, by default projects/character_pick.png; null unless
        // that file exists.
        File own = new File(rootDir, prefs().getString("character_file", "projects/character_pick.png"));
        return own.isFile() ? own : null;
    }

    public final JSONObject currentSettings() {
        // A snapshot of the six create-screen choices under their preference names, the same names
        // OPTION_LISTS writes.
        try {
            return new JSONObject().put("category", category()).put("look", getLook()).put("shape", getShape())
                    .put("captions", getCaptions()).put("caption_color", getCaptionColor()).put("clip_style", getClipStyle());
        } catch (Exception e) {
            // JSONException is checked, so it is rethrown unchecked to keep this a plain getter.
            throw new IllegalStateException(e);
        }
    }

    // The pitch and speed the film's settings retune the voice to; none when both stay at 1.
    public final JSONObject voiceEffect(JSONObject settings) {
        // Missing values count as 1; pitch 1.0 with speed 1.2 gives {"pitch":1.0,"speed":1.2},
        // while both missing gives null. The floats are compared exactly.
        float pitch = (float) settings.optDouble("pitch", 1d);
        float speed = (float) settings.optDouble("speed", 1d);
        if (pitch == 1f && speed == 1f) return null;
        try {
            return new JSONObject().put("pitch", pitch).put("speed", speed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final String localizedText(String key, String fallback) {
        // Null when there is no studio data or it has no "texts" object; localized then falls
        // back.
        JSONObject texts = studioData != null ? studioData.optJSONObject("texts") : null;
        return localized(texts, key, fallback);
    }

    public static String localized(JSONObject texts, String key, String fallback) {
        // A missing text table, a missing key or an empty text all give the fallback; {"nokey":""}
        // still gives the fallback.
        String text = texts != null ? texts.optString(key, "") : "";
        return text.length() > 0 ? text : fallback;
    }

    // ---- voices: the voice config comes with the studio data; keys are kept per service

    public final JSONObject voiceConfig() {
        // Null when there is no studio data or it has no "voice" object; several callers below
        // rely on that check.
        return studioData != null ? studioData.optJSONObject("voice") : null;
    }

    public final String voiceMode() {
        // "own" means a voiceover file, "ai" a listed voice; StudioStep 11 switches between them.
        return prefs().getString("voice_mode", "own");
    }

    public final VoiceOption selectedVoice() {
        // Looks up the saved id in the current list; null when it is not there, for example before
        // loadVoices has finished.
        String id = prefs().getString("voice", "");
        for (Object voice : voices) {
            if (((VoiceOption) voice).id.equals(id)) return (VoiceOption) voice;
        }
        return null;
    }

    public final void rememberVoice(VoiceOption voice) {
        prefs().edit().putString("voice", voice.id).apply();
    }

    // The voice list of the studio data's voice config: its narrators, then the voices of each service whose key is saved.
    public final void loadVoices() {
        // The keys are read on the calling thread before the worker starts. voicesFor is set
        // first, so a redraw while loading starts no second load. The config must be non-null;
        // renderScreen only calls this when it is.
        JSONObject config = voiceConfig();
        String vbKey = voxboloKey();
        String elKey = elevenLabsKey();
        voicesFor = config;
        new Thread(() -> {
            // The narrators are added outside the try, so they stay listed even if a service's
            // lookup fails.
            ArrayList list = new ArrayList(VoiceService.parseNarrators(config));
            String error = null;
            try {
                JSONObject vb = config.optJSONObject("voxbolo");
                // A service's voices are added only when its key is saved and its block is in the
                // config; the tag and base have defaults when the block omits them.
                if (vbKey.length() > 0 && vb != null) list.addAll(VoiceService.listVoxboloVoices(config, vbKey, vb.optString("provider"),
                        vb.optString("group", "Voxbolo"), vb.optString("base", "https://api.voxbolo.com"), vb.optString("tag", "vb:")));
                JSONObject ownKeys = config.optJSONObject("own_keys");
                JSONObject eleven = ownKeys != null ? ownKeys.optJSONObject("eleven") : null;
                if (elKey.length() > 0 && eleven != null) list.addAll(VoiceService.listElevenLabsVoices(config, elKey, eleven));
            } catch (Exception e) {
                // The first service error ends the lookups; voices already added are kept, and the
                // message is shown on the create screen.
                error = e.getMessage();
            }
            String shown = error;
            runOnUiThread(() -> {
                // Replaced on the UI thread; only an open create screen is redrawn, with the error
                // in red, or with no message when all went well.
                voices = list;
                if (mode.equals("create")) refreshStudio(shown, shown == null);
            });
        }).start();
    }

    // Makes the chosen voice's sample (a free voice through the free voice, others by the studio server) and plays it.
    public final void playSample(VoiceOption voice) {
        // A free voice (no service prefix) uses its narrator entry, an empty object if no id
        // matches, and task kind 3, whose result is the file to play. Any other voice uses kind 2
        // with a fixed cache file.
        CaptionVoiceTask task;
        File sample = null;
        if (isVoiceReady(voice.id)) {
            JSONObject narrator = new JSONObject();
            JSONArray narrators = voiceConfig() != null ? voiceConfig().optJSONArray("narrators") : null;
            for (int i = 0; narrators != null && i < narrators.length(); i++) {
                if (voice.id.equals(narrators.optJSONObject(i).optString("id"))) narrator = narrators.optJSONObject(i);
            }
            task = new CaptionVoiceTask(narrator, this, voice, null, 3);
        } else {
            // Characters outside letters, digits, '_' and '-' become '_', so "el:Ab/c" is cached
            // as voice_cache/voice_el_Ab_c.mp3.
            sample = new File(rootDir, "voice_cache/voice_" + voice.id.replaceAll("[^A-Za-z0-9_-]", "_") + ".mp3");
            sample.getParentFile().mkdirs();
            task = new CaptionVoiceTask(sample, this, voice, null, 2);
        }
        File target = sample;
        // Runs on the IO dispatcher in the studio's scope; the completion handler below may run on
        // any thread.
        Deferred made = BuildersKt.async(FilmHelpers.getOrCreateState(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, task);
        made.invokeOnCompletion(cause -> {
            // A failed sample shows a toast and nothing is played.
            if (cause != null) {
                showMessage("The sample could not be made: " + cause.getMessage());
                return Unit.INSTANCE;
            }
            // The cache path for service voices, or the file the task returned for a free voice.
            File file = target != null ? target : (File) made.getCompleted();
            Log.i("SFM", "ui: VOICE SAMPLE " + voice.id + ", " + file.length() + " bytes");
            runOnUiThread(() -> {
                try {
                    // Played on the UI thread; the player releases itself when playback ends, and
                    // a file that cannot be played is only logged.
                    android.media.MediaPlayer player = new android.media.MediaPlayer();
                    player.setDataSource(file.getPath());
                    player.setOnCompletionListener(android.media.MediaPlayer::release);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    Log.i("SFM", "ui: sample not played (" + e + ")");
                }
            });
            return Unit.INSTANCE;
        });
    }

    // A voice id names its service before a colon ("el:...", "ai33:..."); the free voice has none.
    public static String serviceOf(String id) {
        // "el:abc" gives "el"; "abc", ":abc" (colon at 0) and null give "".
        int colon = id != null ? id.indexOf(':') : -1;
        return colon > 0 ? id.substring(0, colon) : "";
    }

    /**
     * Only voices with no service prefix need no key.
     */
    public final boolean isVoiceReady(String id) {
        return serviceOf(id).length() == 0;
    }

    public final String voiceKey(String id) {
        String service = serviceOf(id);
        // The key saved for the id's service; an unknown or missing prefix gives "".
        return service.equals("el") ? elevenLabsKey() : service.equals("ai33") ? ai33Key() : service.equals("vb") ? voxboloKey() : "";
    }

    public final String defaultVoiceKey() {
        // The first saved key in the order el, ai33, vb; "" when none is saved.
        String key = elevenLabsKey();
        if (key.length() == 0) key = ai33Key();
        return key.length() > 0 ? key : voxboloKey();
    }

    public final String elevenLabsKey() {
        return prefs().getString("el_key", "");
    }

    public final String ai33Key() {
        return prefs().getString("ai33_key", "");
    }

    public final String voxboloKey() {
        return prefs().getString("vb_key", "");
    }

    public final String missingVoiceKeyMessage(String id) {
        return localizedText("nokey", "Add the key of your voice service in Settings first.");
    }

    // Saves the voice key typed into the field under its service; a key of the wrong shape is refused.
    public static boolean saveVoiceKey(EditText field, StudioActivity activity, JSONObject texts) {
        // The service comes from the texts' "service", by default "el", and the key goes to
        // "<service>_key". "abc" or any key with a space is refused with false, while an empty
        // field is saved and so clears the key.
        String key = field.getText().toString().trim();
        String service = texts != null ? texts.optString("service", "el") : "el";
        if (key.length() > 0 && (key.length() < 16 || key.contains(" "))) return false;
        activity.prefs().edit().putString(service + "_key", key).apply();
        return true;
    }

    public static void storeKeys(ArrayList keys, StudioActivity activity) {
        // The whole list replaces the "keys" preference as one JSON array text.
        activity.prefs().edit().putString("keys", new JSONArray(keys).toString()).apply();
    }

    // ---- screens

    public final void openTab(String tab) {
        // A new tab clears the overlay and message and opens at the top. On the accounts tab, with
        // a voice config and a vb key, the voice credits load into the screen just drawn.
        mode = tab;
        overlay = null;
        message = null;
        renderScreen(0, null);
        if (tab.equals("accounts") && voiceConfig() != null && voxboloKey().length() > 0) {
            CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, (scope, continuation) -> new VoiceCreditsLoader(this, screenView, voiceConfig(), voxboloKey()).invokeSuspend((Continuation) continuation), 3);
        }
    }

    public final void showHome(String text, boolean keepScroll) {
        // Cleared before it runs, so the close step runs once even if it leads back here.
        Callback close = onDialogClose;
        onDialogClose = null;
        if (close != null) close.getValue();
        mode = "home";
        overlay = null;
        message = text;
        // Only a null text counts as good, so any text passed in, such as showStopped's, is drawn
        // in red.
        messageOk = text == null;
        renderScreen(keepScroll && screenView != null ? screenView.getScrollY() : 0, null);
    }

    public final void refreshStudio(String text, boolean ok) {
        message = text;
        messageOk = ok;
        // The message is kept either way, but nothing is redrawn while a job screen is up; the
        // next tab redraw shows it.
        if (overlay == null) renderScreen(screenView != null ? screenView.getScrollY() : 0, null);
    }

    public final void showSettings(int scrollY, String text) {
        mode = "settings";
        // Explicit text wins, then pendingMessage if not empty, else no message.
        message = text != null ? text : pendingMessage.length() > 0 ? pendingMessage : null;
        renderScreen(scrollY, null);
    }

    // Redraws whatever is shown from the state, on the UI thread.
    public final void refreshScreen() {
        if (overlay != null) {
            // The stage index is clamped to the last stage, so with three stages an index of 5
            // titles the screen with the third one.
            showWorking(stages.isEmpty() ? "Making your film" : String.valueOf(stages.get(Math.min(stageIndex, stages.size() - 1))));
        } else {
            renderScreen(screenView != null ? screenView.getScrollY() : 0, null);
        }
    }

    public final void renderScreen(int scrollY, Object unused) {
        Runnable before = screenCallback;
        screenCallback = null;
        // Runs before any view is replaced, so the old script field's text reaches script before
        // the new field is filled from it.
        if (before != null) before.run();
        ScreenFactory screens = screens();
        LinearLayout content = screens.createColumnLayout(new View[0], 16, 16);
        // The caption card's key, for example "on|yellow"; it ties the card to the choices it was
        // made for.
        String cardKey = getCaptions() + "|" + getCaptionColor();
        if (message != null) content.addView(screens.createTextView(message, 14f, messageOk ? 0xFF7FE0A0 : 0xFFFF8A80, screens.regularTypeface));
        if (mode.equals("create")) {
            EditText scriptField = new EditText(this);
            screens.styleEditText(scriptField);
            scriptField.setHint("Paste your script");
            scriptField.setText(script);
            // Saves the field's text at the next redraw, which happens whenever an option is
            // picked.
            screenCallback = () -> script = scriptField.getText().toString();
            content.addView(scriptField);
            // In the same order as OPTION_LISTS, so row i is marked with its own saved choice.
            String[] chosen = {category(), getLook(), getShape(), getCaptions(), getCaptionColor(), getClipStyle()};
            for (int i = 0; i < OPTION_LISTS.length; i++) {
                content.addView(ScreenFactory.createBodyText(screens, OPTION_LISTS[i][2]));
                content.addView(optionList(screens, scriptField, OPTION_LISTS[i], chosen[i]));
            }
            boolean ai = voiceMode().equals("ai");
            // StudioStep 11 with null selects "own" and with "ai" selects the AI voice; the chosen
            // one is labelled.
            content.addView(screens.createRow(new View[]{screens.createDarkButton(ai ? "Own voiceover" : "Own voiceover (chosen)", new StudioStep(11, this, null)),
                    screens.createDarkButton(ai ? "AI voice (chosen)" : "AI voice", new StudioStep(11, this, "ai"))}, 4));
            if (!ai) {
                content.addView(ScreenFactory.createBodyText(screens, voiceoverName != null ? voiceoverName : "No voiceover chosen."));
                content.addView(screens.createDarkButton("Choose voiceover file", new StartButtonHandler(this, scriptField, 1)));
            } else {
                VoiceOption picked = selectedVoice();
                if (voices.isEmpty()) content.addView(ScreenFactory.createBodyText(screens, voiceConfig() == null ? "The voices come with the studio data." : "No voices to choose yet."));
                for (Object voice : voices) {
                    VoiceOption option = (VoiceOption) voice;
                    content.addView(screens.createDarkButton((option == picked ? "Chosen: " : "") + option.name + (option.description.length() > 0 ? " (" + option.description + ")" : ""),
                            new StudioStep(12, this, option)));
                }
                if (picked != null) content.addView(screens.createDarkButton("Hear " + picked.name, new StudioStep(13, this, picked)));
                // Loads again when the studio data brought a different voice config object than
                // the last load used.
                if (voiceConfig() != null && voicesFor != voiceConfig()) loadVoices();
            }
            // Only the preference value "own" counts as the user's picture.
            content.addView(ScreenFactory.createBodyText(screens, prefs().getString("character", "").equals("own") ? "Character: your picture" : "Character: the studio's"));
            content.addView(screens.createDarkButton("Choose character picture", new StudioStep(14, this, null)));
            // A card made for other choices is ignored until the loader below brings the matching
            // one.
            JSONObject card = captionColourCard != null && cardKey.equals(captionColourCard.getFirst()) ? (JSONObject) captionColourCard.getSecond() : null;
            if (card != null) {
                // Flag 0 is Base64.DEFAULT; the card's "png" text is decoded to a bitmap.
                byte[] png = android.util.Base64.decode(card.optString("png"), 0);
                android.widget.ImageView cardView = new android.widget.ImageView(this);
                cardView.setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length));
                cardView.setAdjustViewBounds(true);
                content.addView(cardView);
            }
            // Tapping Start copies the field into script, then hands over to StartButtonHandler 2.
            content.addView(screens.createPrimaryButton("Start", new StudioStep(0, this, scriptField)));
            // Kept for performPrimaryAction, which finds the script field among its children.
            createScreen = content;
        } else if (mode.equals("films")) {
            // The open film plays on top; the kept films follow, newest first, each opened by its poster's button.
            if (lastFilm != null && lastFilm.isFile()) {
                android.widget.VideoView player = new android.widget.VideoView(this);
                content.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Plays lastFilm as soon as the tab is drawn, only if that file still exists.
                player.setVideoPath(lastFilm.getPath());
                player.start();
                content.addView(screens.createPrimaryButton("Save to gallery", this::saveFilm));
            }
            showPictures(screens, content);
            // Only subfolders of films that hold a film.mp4; null when the folder is missing.
            File[] films = new File(rootDir, "films").listFiles(film -> new File(film, "film.mp4").isFile());
            content.addView(ScreenFactory.createLabel(screens, films == null || films.length == 0 ? "No films yet." : films.length + " films"));
            // Reverse order of the folders' paths.
            if (films != null) java.util.Arrays.sort(films, Collections.reverseOrder());
            if (films != null) for (File film : films) {
                JSONObject info = new JSONObject();
                try {
                    // A missing or broken info.json is logged, and the defaults below are used.
                    info = new JSONObject(kotlin.io.FilesKt.readText(new File(film, "info.json"), kotlin.text.Charsets.UTF_8));
                } catch (Exception e) {
                    Log.i("SFM", "ui: no info for " + film.getName() + " (" + e + ")");
                }
                File poster = new File(film, "poster.jpg");
                if (poster.isFile()) {
                    android.widget.ImageView posterView = new android.widget.ImageView(this);
                    posterView.setImageBitmap(android.graphics.BitmapFactory.decodeFile(poster.getPath()));
                    posterView.setAdjustViewBounds(true);
                    content.addView(posterView);
                }
                // 16 by 9 unless info says otherwise; an empty title falls back to the folder
                // name, so a folder f7 with 12.34 s reads "f7 (12.3 s)".
                int width = info.optInt("w", 16), height = info.optInt("h", 9);
                String title = info.optString("title", "").length() > 0 ? info.optString("title") : film.getName();
                content.addView(screens.createDarkButton(String.format(Locale.US, "%s (%.1f s)", title, info.optDouble("seconds", 0)),
                        () -> {
                            // Opens that film as lastFilm with no note.
                            showFilm(new File(film, "film.mp4"), width, height, "", film);
                            return Unit.INSTANCE;
                        }));
            }
        } else if (mode.equals("accounts")) {
            content.addView(ScreenFactory.createLabel(screens, account != null ? account.optString("name", "Your account") : "Your account"));
            // freeFilmsLeft when the account gave one, else the daily allowance.
            content.addView(ScreenFactory.createBodyText(screens, unlimited ? "Unlimited is on."
                    : (freeFilmsLeft != null ? freeFilmsLeft : dailyFreeFilms) + " free films left today."));
            // Shown only without Unlimited; starts PurchaseFlow for "unlimited".
            if (!unlimited) content.addView(screens.createPrimaryButton("Get Unlimited", () -> CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null,
                    (scope, continuation) -> new PurchaseFlow(this, "unlimited", false).run((Continuation) continuation), 3)));
            if (account != null) content.addView(ScreenFactory.createBodyText(screens, "Your code for friends: " + account.optString("code")));
            EditText codeField = keyField(screens, "", "A friend's code");
            content.addView(codeField);
            // The code is read from the field when tapped; the bonus is the account's "bonus", or
            // 0 with no account.
            content.addView(screens.createDarkButton("Use the code", () -> CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, (scope, continuation) ->
                    new ReferralRedeemTask(this, account != null ? account.optInt("bonus") : 0, new StudioAction(5, this), codeField.getText().toString()).run((Continuation) continuation), 3)));
            List googleAccounts = AppUtils.getAccounts(prefs());
            content.addView(ScreenFactory.createLabel(screens, "Google accounts for pictures"));
            for (Object name : googleAccounts) content.addView(ScreenFactory.createBodyText(screens, (String) name));
            content.addView(screens.createDarkButton("Add a Google account", () -> {
                // Names the new login after the count, so with two saved accounts the page gets
                // "acc3".
                accountPage.launch(new Intent(this, BulkActivity.class).putExtra("login", "acc" + (googleAccounts.size() + 1)));
                return Unit.INSTANCE;
            }));
            // Either the credits or the error from the last credits lookup.
            if (voiceCredits != null || voiceCreditsError != null) content.addView(ScreenFactory.createBodyText(screens,
                    voiceCredits != null ? "Voice credits: " + voiceCredits.getFirst() : voiceCreditsError));
        } else if (mode.equals("settings")) {
            content.addView(ScreenFactory.createLabel(screens, "Settings"));
            // Only tells whether a Gemini key is saved, never shows it.
            content.addView(ScreenFactory.createBodyText(screens, prefs().getString("gemini_key", "").length() > 0 ? "Gemini key saved." : "No Gemini key."));
            JSONObject keyTexts = voiceConfig() != null ? voiceConfig().optJSONObject("key") : null;
            EditText geminiField = keyField(screens, prefs().getString("gemini_key", ""), "Gemini key");
            EditText voiceField = keyField(screens, voxboloKey(), "Voice key");
            content.addView(geminiField);
            content.addView(voiceField);
            // StudioStep 6 runs the save task first, then StudioAction 16.
            content.addView(screens.createPrimaryButton("Save keys", new StudioStep(6, new KeySaveTask(this, geminiField, voiceField, keyTexts), new StudioAction(16, this))));
            content.addView(screens.createDarkButton("Set up a voice key", () -> {
                showSetupStep(0);
                return Unit.INSTANCE;
            }));
            JSONArray keys = jsonArray(prefs().getString("keys", "[]"));
            // Runs one past the saved keys, so there is always an empty field for a new key; two
            // keys give three fields, the last labelled "Add the key".
            for (int i = 0; i <= keys.length(); i++) {
                EditText field = keyField(screens, keys.optString(i), "Another key");
                int at = i;
                content.addView(field);
                content.addView(screens.createDarkButton(i < keys.length() ? "Save this key" : "Add the key", () -> {
                    // Rebuilds the list without this entry, then puts non-empty text back at the
                    // same place. With [a,b,c] and at 1, "x" gives [a,x,c] and "" gives [a,c]; at
                    // 3, "d" gives [a,b,c,d].
                    ArrayList<String> list = new ArrayList<>();
                    for (int j = 0; j < keys.length(); j++) if (j != at) list.add(keys.optString(j));
                    String text = field.getText().toString().trim();
                    if (text.length() > 0) list.add(Math.min(at, list.size()), text);
                    return new KeySaveTask(this, field, keyTexts != null ? keyTexts : new JSONObject(), list).getValue();
                }));
            }
            content.addView(screens.createDarkButton("Get a Gemini key", new StudioAction(17, this)));
            content.addView(screens.createDarkButton("Check for updates", new StudioAction(6, this)));
            if (AppState.status.length() > 0 || AppState.error.length() > 0) {
                // An update in progress shows its status and percent; otherwise the last error.
                content.addView(ScreenFactory.createBodyText(screens, AppState.status.length() > 0 ? "Update " + AppState.status + " " + AppState.progress + "%" : AppState.error));
            }
            if (AppState.availableUpdate != null && !AppState.running && !AppState.status.equals("ready")) {
                // Offered only when an update is known, no download is running and none is ready.
                content.addView(screens.createPrimaryButton("Update now", new StudioStep(5, this, AppState.availableUpdate)));
            }
        } else if (mode.equals("setup")) {
            // The key setup's steps; the last one takes the key.
            int last = (voiceConfig() != null ? voiceConfig().optJSONObject("key") : new JSONObject()).optInt("steps", 2) - 1;
            // Holds the key check only on the last step; before that it stays null.
            Ref.ObjectRef check = new Ref.ObjectRef();
            if (setupStep >= last) {
                EditText field = keyField(screens, voxboloKey(), "vb_...");
                content.addView(field);
                // The key must start with "vb_" and then pass saveVoiceKey's shape rule.
                check.element = (Callback) () -> field.getText().toString().trim().startsWith("vb_")
                        && saveVoiceKey(field, this, voiceConfig().optJSONObject("key"));
            }
            // The last step reads "Done", earlier ones "Next"; KeyCheckAction gets the step and
            // the check.
            content.addView(screens.createPrimaryButton(setupStep >= last ? "Done" : "Next", new KeyCheckAction(check, this, voiceConfig(), setupStep >= last, setupStep)));
        } else {
            content.addView(ScreenFactory.createLabel(screens, isLoading ? "Loading..." : "Make a film from your script."));
            content.addView(screens.createPrimaryButton("Make a film", new StudioAction(2, this)));
            // Shown only when the data is missing and no load is running.
            if (studioData == null && !isLoading) content.addView(screens.createDarkButton("Try again", new UpdateTask(this, 4, new StudioAction(5, this))));
        }
        // The tab content, kept for the code that adds to the panel later.
        panelContainer = content;
        // The tab row: Create, Films, Accounts, Settings.
        LinearLayout tabs = screens.createRow(new View[]{screens.createDarkButton("Create", new StudioAction(2, this)),
                screens.createDarkButton("Films", new StudioAction(22, this)), screens.createDarkButton("Accounts", new StudioAction(7, this)),
                screens.createDarkButton("Settings", new StudioAction(24, this))}, 4);
        showScreen(content, tabs);
        // Posted, so it runs after the new screen is laid out; before layout there is no content
        // height to scroll through.
        screenView.post(() -> screenView.scrollTo(0, scrollY));
        // The caption card of the chosen style and colour is asked by each create screen that lacks it; it redraws
        // that screen when it comes (a screen rebuilt meanwhile asks again).
        if (mode.equals("create") && (captionColourCard == null || !cardKey.equals(captionColourCard.getFirst()))) {
            // Asks for the card of the current key and redraws the create screen when the card
            // comes.
            CaptionOrVoiceLoader loader = new CaptionOrVoiceLoader(this, cardKey, screenView, new StudioAction(5, this), new CaptionCard(getCaptions()), getCaptionColor());
            CoroutineUtils.launch(FilmHelpers.getOrCreateState(this), null, (scope, continuation) -> loader.invokeSuspend((Continuation) continuation), 3);
        }
    }

    LinearLayout optionList(ScreenFactory screens, EditText scriptField, String[] list, String chosen) {
        // Each entry gives an id and label pair. Missing studio data gives an empty list.
        JSONArray items = studioData != null ? studioData.optJSONArray(list[0]) : null;
        ArrayList<Pair> options = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) options.add(new Pair(items.optJSONObject(i).optString("id"), items.optJSONObject(i).optString("label")));
        try {
            // Drawing the create screen also rebuilds looks and clipSet from the studio data each
            // time.
            if (list[0].equals("looks") && items != null) looks = StudioUtil.parseLooks(items);
            if (list[0].equals("clip_styles")) clipSet = new ClipSet(options);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Picking an option first runs StartButtonHandler 0, then saves the choice under its
        // preference name and redraws at the same scroll.
        return screens.createOptionList(options, chosen, list[2], value -> {
            new StartButtonHandler(this, scriptField, 0).getValue();
            prefs().edit().putString(list[1], (String) value).apply();
            renderScreen(screenView.getScrollY(), null);
            return Unit.INSTANCE;
        });
    }

    EditText keyField(ScreenFactory screens, String text, String hint) {
        // A styled field holding text, with hint shown when empty.
        EditText field = new EditText(this);
        screens.styleEditText(field);
        field.setHint(hint);
        field.setText(text);
        return field;
    }

    static JSONArray jsonArray(String text) {
        try {
            // Bad JSON is rethrown as IllegalStateException rather than handled.
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void showScreen(LinearLayout content, LinearLayout bottom) {
        ScreenFactory screens = screens();
        // The plain header on home or on a job screen; otherwise a back header titled by the mode,
        // "films" giving "Films".
        LinearLayout header = overlay != null || mode.equals("home") ? ScreenFactory.createHeader(screens)
                : screens.createBackHeader(mode.substring(0, 1).toUpperCase(Locale.ROOT) + mode.substring(1), new StudioAction(0, this));
        screenView = screens.createScreen(header, content, bottom, null);
        // No back action on home without an overlay; StudioAction 14 on a job screen, which is the
        // Stop button's action, otherwise StudioAction 0 like the back header.
        backCallback = mode.equals("home") && overlay == null ? null : new StudioAction(overlay != null ? 14 : 0, this);
    }

    public final ArrayList buildPanels() {
        ArrayList<View> panels = new ArrayList<>();
        ScreenFactory screens = screens();
        // With stages [A,B,C] at index 1: "Done: A", "Now: B" in white (-1), and "C" in grey.
        for (int i = 0; i < stages.size(); i++) {
            panels.add(ScreenFactory.createStyledText(screens, (i < stageIndex ? "Done: " : i == stageIndex ? "Now: " : "") + stages.get(i), 14f,
                    i == stageIndex ? -1 : 0xFF9AA0A6, 0));
        }
        return panels;
    }

    public final void showWorking(String title) {
        showWorking(title, null, null);
    }

    public final void showWorking(String title, String note, Pair size) {
        // Built on the UI thread, so the film job can call it from any thread.
        runOnUiThread(() -> {
            ScreenFactory screens = screens();
            // Setting the title as overlay makes later redraws and back presses treat this as a
            // job screen.
            overlay = title;
            LinearLayout content = screens.createColumnLayout(new View[0], 16, 16);
            content.addView(ScreenFactory.createLabel(screens, title));
            if (note != null) content.addView(ScreenFactory.createBodyText(screens, note));
            LinearLayout panels = screens.createColumnLayout(new View[0], 0, 0);
            content.addView(panels);
            // Starts with the last note, so a rebuilt working screen keeps its progress line.
            statusView = ScreenFactory.createBodyText(screens, stageNote != null ? stageNote : "");
            content.addView(statusView);
            content.addView(screens.createDarkButton("Stop", new StudioAction(14, this)));
            content.addView(screens.createDarkButton("Leave it working", new StudioAction(13, this)));
            showScreen(content, null);
            // Set after showScreen, so it points to the stage column and not the whole content.
            panelContainer = panels;
            new unnamed.MultiTaskRunnable(24, this).run();
        });
    }

    // The working screen's status line and the progress notice; percent -1 shows the text alone.
    public final void showProgress(int percent, String text) {
        // percent 40 with "Pictures" shows "Pictures 40%", and stageProgress becomes 40; -1 shows
        // "Pictures" and stores 0.
        stageProgress = Math.max(percent, 0);
        stageNote = percent >= 0 ? text + " " + percent + "%" : text;
        // The notice is updated on the calling thread, and the line is set on the UI thread.
        FilmHelpers.updateProgressNotice(getApplicationContext(), stageNote);
        runOnUiThread(() -> {
            // Null when no working screen is up, and the note is then only kept.
            if (statusView != null) statusView.setText(stageNote);
        });
    }

    // The name VoiceoverMaker and FilmPlanner call showProgress by.
    public final void setProgress(int percent, String text) {
        // Passes straight on to showProgress.
        showProgress(percent, text);
    }

    public final void confirm(String question, String yes, String no, Callback onYes) {
        ScreenFactory screens = screens();
        LinearLayout box = screens.createColumnLayout(new View[0], 16, 16);
        Dialog dialog = screens.createDialog(box);
        box.addView(ScreenFactory.createLabel(screens, question));
        // The no button clears onDialogClose and dismisses; the yes button dismisses, then runs
        // onYes.
        box.addView(screens.createRow(new View[]{screens.createDarkButton(no, new StudioStep(1, this, dialog)),
                screens.createPrimaryButton(yes, new StudioStep(2, dialog, onYes))}, 8));
        // Lets showHome close this dialog if the screen goes home while it is open.
        onDialogClose = new StudioStep(1, this, dialog);
        dialog.show();
    }

    public final void showSignIn(String text) {
        // Uses a default sign-in text when none is given.
        showHome(text != null ? text : "Sign in again to make films.", false);
    }

    public final void showStopped(String text) {
        // Clears the job's screen state first; the reason then shows in red after "The film
        // stopped. ".
        stopWork();
        showHome("The film stopped. " + text, false);
    }

    public final void performPrimaryAction() {
        if (mode.equals("create") && createScreen != null) {
            // The script field comes right after the message when one is shown, so it is child 1,
            // else child 0.
            new StartButtonHandler(this, (EditText) createScreen.getChildAt(message != null ? 1 : 0), 2).getValue();
        } else {
            openTab("create");
        }
    }

    // Page -1 stays on the open tab and redraws it where it was.
    public final void selectPage(int page, boolean keepScroll) {
        // A page of 0 or more opens that setup step instead.
        if (page >= 0) showSetupStep(page);
        else renderScreen(keepScroll && screenView != null ? screenView.getScrollY() : 0, null);
    }

    public final void finishKeySetup(boolean saved) {
        // A saved key comes back with a note; otherwise pendingMessage or nothing is shown.
        showSettings(0, saved ? "Gemini key saved." : null);
    }

    public final void showSetupStep(int step) {
        mode = "setup";
        setupStep = step;
        // Step texts come from the localized "step0", "step1" and so on; the fallback counts from
        // 1, so step 0 reads "Step 1: ...".
        message = localizedText("step" + step, "Step " + (step + 1) + ": open aistudio.google.com/apikey, create a key and paste it here.");
        messageOk = true;
        renderScreen(0, null);
    }

    // ---- the film job

    void stopWork() {
        // Only forgets the screen and the job; the Job is not cancelled here.
        overlay = null;
        statusView = null;
        filmJob = null;
    }

    public final void reportFilmMade(int filmId, double seconds) {
        Log.i("SFM", "ui: FILM MADE " + filmId + ", " + seconds + " s");
        // Sent on a new thread, so the caller is not held up.
        new Thread(new unnamed.EventReport(this, "film_made", filmId, seconds, "")).start();
    }

    public final void showFilm(File film, int width, int height, String note, File thumb) {
        // Set at once on the calling thread; the redraw is posted to the UI thread.
        lastFilm = film;
        runOnUiThread(() -> {
            stopWork();
            mode = "films";
            // The note goes on its own line after the path when it is not empty.
            message = "Your film is ready: " + film.getPath() + (note.length() > 0 ? "\n" + note : "");
            messageOk = true;
            renderScreen(0, null);
        });
    }

    // Below Android 10 the gallery needs the storage permission; its answer comes to StudioResultHandler.
    Unit saveFilm() {
        // Below API 29 without the write permission, the system is asked for it first, and the
        // film is not saved on this call.
        if (android.os.Build.VERSION.SDK_INT < 29 && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            storagePermission.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            saveFilmToGallery();
        }
        return Unit.INSTANCE;
    }

    // The pictures of the last film, small (StudioExportTask 3), decoded off the main thread.
    void showPictures(ScreenFactory screens, LinearLayout content) {
        // The pictures of the current project's pics folder; nothing is added when there are none.
        File[] pictures = new File(dir, "pics").listFiles();
        if (pictures == null || pictures.length == 0) return;
        LinearLayout row = screens.createColumnLayout(new View[0], 0, 0);
        content.addView(ScreenFactory.createLabel(screens, "Pictures of your last film"));
        content.addView(row);
        // The bitmaps come later, so the label and empty row go in first and the grid is added to
        // that row.
        Deferred thumbs = BuildersKt.async(FilmHelpers.getOrCreateState(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new unnamed.StudioExportTask(java.util.Arrays.asList(pictures), this, null, 3));
        thumbs.invokeOnCompletion(cause -> {
            if (cause == null) runOnUiThread(() -> {
                ArrayList<View> views = new ArrayList<>();
                for (Object bitmap : (List) thumbs.getCompleted()) {
                    // Pictures that gave no bitmap are skipped, and an empty grid is not added.
                    if (bitmap == null) continue;
                    android.widget.ImageView view = new android.widget.ImageView(this);
                    view.setImageBitmap((android.graphics.Bitmap) bitmap);
                    view.setAdjustViewBounds(true);
                    views.add(view);
                }
                if (!views.isEmpty()) row.addView(screens.createGrid(4, 4, views));
            });
            return Unit.INSTANCE;
        });
    }

    public final void saveFilmToGallery() {
        File film = lastFilm;
        if (film == null || !film.isFile()) {
            showMessage("Make a film first.");
            return;
        }
        // Named after the film's folder, so films/f7/film.mp4 is saved as f7.mp4.
        String name = film.getParentFile().getName() + ".mp4";
        File gallery = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), name);
        try {
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                // From Android 10 the gallery takes files through MediaStore alone.
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_MOVIES);
                android.net.Uri uri = getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // The new entry's stream is closed by try-with-resources after the copy.
                try (java.io.OutputStream out = getContentResolver().openOutputStream(uri)) {
                    java.nio.file.Files.copy(film.toPath(), out);
                }
            } else {
                gallery.getParentFile().mkdirs();
                // Overwrites a film of the same name, copying with an 8 KB buffer.
                kotlin.io.FilesKt.copyTo(film, gallery, true, 8192);
            }
            showMessage("The film is saved to the gallery.", true);
        } catch (Exception e) {
            // Any failure shows its message as a long toast.
            showMessage("The film could not be saved: " + e.getMessage());
        }
    }

    public final File fileAt(int index) {
        // Zero-based index, one-based name: index 0 is pics/pic_001.png, and index 11 is
        // pics/pic_012.png.
        return new File(dir, String.format(Locale.US, "pics/pic_%03d.png", index + 1));
    }

    String jobPath() {
        // With rootDir .../files and dir .../files/projects/current this gives "projects/current";
        // the trailing slash a folder's URI carries is removed.
        return rootDir.toURI().relativize(dir.toURI()).getPath().replaceAll("/$", "");
    }

    // Suspends until BulkActivity has made the pictures that are missing; returns the pictures there are.
    public final Object makePictures(int count, String aspect, List previous, Continuation completion) {
        StringBuilder only = new StringBuilder();
        // One-based numbers of the missing pictures: of five, with pic_002 and pic_005 missing,
        // "2,5".
        for (int i = 0; i < count; i++) {
            if (!fileAt(i).isFile()) only.append(only.length() > 0 ? "," : "").append(i + 1);
        }
        CompletableDeferred pictures = CompletableDeferredKt.CompletableDeferred((Job) null);
        // Nothing missing means no page is opened and all the pictures come back at once.
        if (only.length() == 0) {
            pictures.complete(pictureFiles(count));
            return pictures.await(completion);
        }
        String job = jobPath();
        Intent intent = new Intent(this, BulkActivity.class).putExtra("plan", job + "/plan.json").putExtra("dress", job + "/dress.json")
                .putExtra("out", "pic").putExtra("job", job).putExtra("aspect", aspect);
        // "only" is sent only when there were earlier pictures; otherwise BulkActivity gets the
        // whole plan.
        if (!previous.isEmpty()) intent.putExtra("only", only.toString());
        CompletableDeferred request = CompletableDeferredKt.CompletableDeferred((Job) null);
        picturesRequest = request;
        // Whatever the page answers, the result is the pictures now on disk. It fails only when
        // there are none and the answer says not ok, with the answer's error or a fallback. A
        // cancelled request gives the files there are.
        request.invokeOnCompletion(cause -> {
            JSONObject result = cause == null ? (JSONObject) request.getCompleted() : null;
            List<File> made = pictureFiles(count);
            if (made.isEmpty() && result != null && !result.optBoolean("ok")) {
                pictures.completeExceptionally(new IllegalStateException(result.optString("error", "The pictures were not made.")));
            } else {
                pictures.complete(made);
            }
            return Unit.INSTANCE;
        });
        // Launched on the UI thread because the film job calls this from a worker.
        runOnUiThread(() -> picturesPage.launch(intent));
        return pictures.await(completion);
    }

    List<File> pictureFiles(int count) {
        ArrayList<File> files = new ArrayList<>();
        // Only pictures that exist, in order; gaps are skipped, so the list can be shorter than
        // count.
        for (int i = 0; i < count; i++) {
            if (fileAt(i).isFile()) files.add(fileAt(i));
        }
        return files;
    }

    // Shows the pictures; true makes the film, false makes the pictures again.
    public final Object reviewStoryboard(List shots, List pictures, String text, Set clipShots, Continuation completion) {
        CompletableDeferred answer = CompletableDeferredKt.CompletableDeferred((Job) null);
        storyboardAnswer = answer;
        runOnUiThread(() -> {
            ScreenFactory screens = screens();
            // Marks a job screen, so the header and back action are those of a job screen.
            overlay = "storyboard";
            LinearLayout content = screens.createColumnLayout(new View[0], 16, 16);
            content.addView(ScreenFactory.createLabel(screens, "Your storyboard: " + pictures.size() + " pictures"));
            if (text.length() > 0) content.addView(ScreenFactory.createBodyText(screens, text));
            for (Object picture : pictures) {
                android.widget.ImageView view = new android.widget.ImageView(this);
                view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(((File) picture).getPath()));
                view.setAdjustViewBounds(true);
                content.addView(view);
            }
            // StudioStep 3 completes the answer with true.
            content.addView(screens.createPrimaryButton("Make the film", new StudioStep(3, answer, Boolean.TRUE)));
            // StudioStep 4 falls to the default case, which deletes the pictures, shows the
            // working screen and completes with false.
            content.addView(screens.createDarkButton("Make the pictures again", new StudioStep(4, this, answer)));
            showScreen(content, null);
        });
        return answer.await(completion);
    }

    // Writes clips.json on IO, then suspends until ClipActivity has made the clips.
    public final Object makeClips(FilmRecipe recipe, List shots, Continuation completion) {
        CompletableDeferred done = CompletableDeferredKt.CompletableDeferred((Job) null);
        // Runs on IO; if it fails, the wait ends with that failure and no clip page is opened.
        Deferred written = BuildersKt.async(FilmHelpers.getOrCreateState(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new CaptionVoiceTask(this, recipe, new ArrayList(shots), null, 1));
        written.invokeOnCompletion(cause -> {
            if (cause != null) {
                done.completeExceptionally(cause);
                return Unit.INSTANCE;
            }
            CompletableDeferred request = CompletableDeferredKt.CompletableDeferred((Job) null);
            // Kept in a field for the code that gets ClipActivity's answer.
            clipsRequest = request;
            request.invokeOnCompletion(end -> {
                JSONObject result = end == null ? (JSONObject) request.getCompleted() : null;
                Log.i("SFM", "ui: CLIPS " + result);
                // A cancelled request counts as done. A report with ok false fails with its
                // "error", or with the fallback when clips are missing without an error, as
                // ClipActivity writes no "error" then.
                if (result != null && !result.optBoolean("ok")) done.completeExceptionally(new RuntimeException(result.optString("error", "The clips were not made.")));
                else done.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            });
            // ClipActivity reads dir/clips.json and writes its clips into dir/clips.
            runOnUiThread(() -> clipsPage.launch(new Intent(this, ClipActivity.class).putExtra("dir", dir.getPath())));
            return Unit.INSTANCE;
        });
        return done.await(completion);
    }

    /** The studio's own click and dialog steps. */
    static final class StudioStep implements Callback {
        /**
         * The step to run; first and second mean different things for each kind.
         */
        final int kind;
        final Object first;
        final Object second;

        StudioStep(int kind, Object first, Object second) {
            this.kind = kind;
            this.first = first;
            this.second = second;
        }

        /**
         * No arguments; getValue runs the step.
         */
        public int getArity() {
            return 0;
        }

        @Override
        public Object getValue() {
            switch (kind) {
                case 0: {
                    StudioActivity studio = (StudioActivity) first;
                    // The script is saved before StartButtonHandler 2 reads the studio.
                    studio.script = ((EditText) second).getText().toString();
                    return new StartButtonHandler(studio, (EditText) second, 2).getValue();
                }
                case 1: {
                    ((StudioActivity) first).onDialogClose = null;
                    ((Dialog) second).dismiss();
                    return Unit.INSTANCE;
                }
                case 2: {
                    ((Dialog) first).dismiss();
                    return ((Callback) second).getValue();
                }
                case 3: {
                    ((CompletableDeferred) first).complete(second);
                    return Unit.INSTANCE;
                }
                case 6: {
                    ((Callback) first).getValue();
                    return ((Callback) second).getValue();
                }
                case 11: {
                    // The voice mode: null is "own" (StudioAction 8), else the mode named.
                    StudioActivity studio = (StudioActivity) first;
                    if (second == null) new StudioAction(8, studio).getValue();
                    else studio.prefs().edit().putString("voice_mode", (String) second).apply();
                    // Redraws the create screen, with no message, to show the new mode.
                    studio.refreshStudio(null, true);
                    return Unit.INSTANCE;
                }
                case 12: {
                    StudioActivity studio = (StudioActivity) first;
                    // Saves the voice, then redraws so the chosen one is labelled.
                    studio.rememberVoice((VoiceOption) second);
                    studio.refreshStudio(null, true);
                    return Unit.INSTANCE;
                }
                case 13: {
                    ((StudioActivity) first).playSample((VoiceOption) second);
                    return Unit.INSTANCE;
                }
                case 14: {
                    ((StudioActivity) first).imagePicker.launch("image/*");
                    return Unit.INSTANCE;
                }
                case 5: {
                    // Downloads the update off the main thread; AppState's listeners redraw the screen.
                    Context context = ((StudioActivity) first).getApplicationContext();
                    // Flags are set and listeners told before the thread starts, so the settings
                    // screen shows "downloading" at once.
                    AppState.status = "downloading";
                    AppState.error = "";
                    AppState.running = true;
                    AppState.lastProgressAt = System.currentTimeMillis();
                    AppState.notifyListeners();
                    new Thread(() -> new UpdateTask(context, 8, second).getValue()).start();
                    return Unit.INSTANCE;
                }
                default: {
                    // Covers kind 4 from the storyboard and any other kind not listed above. The
                    // old pictures are deleted so makePictures finds them all missing and makes
                    // them all again.
                    StudioActivity studio = (StudioActivity) first;
                    File[] old = new File(studio.dir, "pics").listFiles();
                    if (old != null) for (File picture : old) picture.delete();
                    studio.showWorking("Making your film");
                    ((CompletableDeferred) second).complete(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
            }
        }
    }
}
