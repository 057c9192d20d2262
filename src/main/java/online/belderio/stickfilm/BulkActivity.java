/*
 * Runs a full-screen WebView that does one of two jobs, chosen in onCreate from the intent. With a
 * "login" extra it lets the user sign one numbered Google account in. Otherwise it drives a web
 * picture tool through a list of prompts, using the "plan", "dress" and "only" extras and the
 * accounts read from saved preferences. loadPage rebuilds the WebView for accounts[accountIndex]
 * and, in bulk mode, injects a script that talks back through a message channel named sfmApp.
 * handleAccountError and advanceAccount move to the next account when one fails, and reportResult
 * writes a JSON summary, returns it to the caller and finishes.
 */
package online.belderio.stickfilm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ButtonClickListener;
import unnamed.ChromeClient;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.CoroutineUtils;
import unnamed.DownloadHandler;
import unnamed.FilmHelpers;
import unnamed.WebViewFeature;
import unnamed.Lazy;
import unnamed.MessageListener;
import unnamed.PageFinishedClient;
import unnamed.PreferencesInitializer;
import unnamed.StudioUtil;
import unnamed.UiRunnable;
import unnamed.WebViewCompat;

public final class BulkActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    /**
     * Supplies the SharedPreferences on its first getValue call. onCreate reads the candidate
     * accounts from it, and handleAccountError writes rest times into it.
     */
    public final Lazy preferencesLazy;
    /**
     * Set by the first reportResult call. Every later reportResult and checkLogin call returns at
     * once, so the summary is written and finish() is called only once.
     */
    public boolean finished;
    public LinearLayout contentBox;
    /**
     * A non-null value means sign-in mode. It changes the shape of the result JSON and keeps the
     * page script and message listener from being installed.
     */
    public String loginAccount;
    public WebView webView;
    public TextView bannerView;
    public Button retryButton;
    /**
     * Prompt texts indexed from 0, while picturesToMake holds 1-based picture numbers into this
     * list. Both fields start as the same empty list.
     */
    public List prompts;
    public List picturesToMake;
    /**
     * Index into accounts that currentAccount reads, so it must stay below accounts.size().
     * handleAccountError only advances it when index + 1 < size.
     */
    public int accountIndex;
    public List accounts;
    /**
     * Reset to 0 by advanceAccount each time the account changes.
     */
    public int accountAttempts;
    /**
     * One entry per failed account, appended by handleAccountError. reportResult reports these
     * entries under "accounts".
     */
    public final JSONArray accountResults;
    public int pictureTotal;
    /**
     * Feeds "pictures" in the bulk result. When the last account fails, handleAccountError reports
     * ok only if this is above 0.
     */
    public int madeTotal;
    /**
     * Per-page counters that loadPage sets back to zero before each new WebView.
     */
    public int pagePictures;
    public long pageStartMillis;
    /**
     * Parsed from the "dress" file, with dressDir set to the file's parent folder. Both stay null
     * when the extra is absent or names no regular file.
     */
    public JSONObject dressSheet;
    public File dressDir;
    /**
     * Base folder that the plan, dress and out paths are resolved against: the app's external
     * files folder, or its internal one as a fallback.
     */
    public File rootDir;
    public File zipFile;
    /**
     * loadPage closes and drops this stream before each new page.
     */
    public FileOutputStream zipStream;
    /**
     * Elapsed-realtime clock at construction. For example, 125400 ms later reportResult writes
     * "seconds": 125, because integer division truncates.
     */
    public final long startedAt;

    public BulkActivity() {
        // The lazy wrapper defers building the preferences until a method first needs them.
        preferencesLazy = new Lazy(new PreferencesInitializer(0, this));

        prompts = EmptyList.INSTANCE;
        picturesToMake = prompts;

        // Starts as just "Default", so currentAccount works before onCreate chooses the real list.
        accounts = StudioUtil.singletonListOf("Default");
        accountResults = new JSONArray();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The whole body runs inside this try, so checked exceptions from file reads and JSON
        // parsing leave through sneakyThrow without being wrapped.
        try {
            final String login;
            super.onCreate(savedInstanceState);

            // Keeps the screen awake for as long as this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // getExternalFilesDir returns null when shared storage is not available, so internal
            // storage is used instead.
            File filesDir = this.getExternalFilesDir(null);

            if (filesDir == null) {
                filesDir = this.getFilesDir();
            }

            this.rootDir = filesDir;
            // A non-null login switches the activity to sign-in mode further down.
            login = this.getIntent().getStringExtra("login");
            this.loginAccount = login;

            getWindow().setStatusBarColor(0xFF0A0D10);
            getWindow().setNavigationBarColor(0xFF0A0D10);

            TextView banner = new TextView(this);
            CoroutineUtils.styleView(banner);
            banner.setText("Making your pictures. If the page asks, press Continue - and sign in to your Google account once.");
            this.bannerView = banner;

            Button retry = new Button(this);
            retry.setText("I have signed in - make the pictures");
            retry.setVisibility(View.GONE);
            retry.setOnClickListener(new ButtonClickListener(4, this));

            // Sizes are given in dp and converted with the screen density. At density 2.75 the
            // corner radius becomes 33 px, the side margins 33 px and the vertical margins 27 px.
            float density = retry.getResources().getDisplayMetrics().density;
            retry.setAllCaps(false);
            retry.setTextSize(15.5f);
            retry.setTextColor(0xFF0A0D10);
            retry.setTypeface(Typeface.DEFAULT_BOLD);
            retry.setStateListAnimator(null);

            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFACC15);
            float radius = 12.0f * density;
            background.setCornerRadius(radius);

            retry.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), background, null));
            // A button that is not yet in a parent has no layout params. New LinearLayout params
            // are attached here, and setMargins below edits that same object, which addView later
            // keeps.
            ViewGroup.LayoutParams currentParams = retry.getLayoutParams();
            ViewGroup.MarginLayoutParams margins = currentParams instanceof ViewGroup.MarginLayoutParams
                    ? (ViewGroup.MarginLayoutParams) currentParams : null;

            if (margins == null) {
                margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                retry.setLayoutParams(margins);
            }

            // The side margin reuses the corner radius in pixels.
            int side = (int) radius;
            int vertical = (int) (10.0f * density);
            margins.setMargins(side, vertical, side, vertical);

            this.retryButton = retry;

            LinearLayout layout = new LinearLayout(this);

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xFF0A0D10);

            // bannerView was assigned just above, so this branch is not taken here. The same holds
            // for the retry and box checks that follow.
            TextView bannerChild = this.bannerView;
            if (bannerChild == null) {
                FilmHelpers.throwUninitialized("banner");
                throw null;
            }

            layout.addView(bannerChild);
            Button retryChild = this.retryButton;
            if (retryChild == null) {
                FilmHelpers.throwUninitialized("retry");
                throw null;
            }

            layout.addView(retryChild);

            this.contentBox = layout;
            this.setContentView(layout);

            LinearLayout box = this.contentBox;

            if (box == null) {
                FilmHelpers.throwUninitialized("box");
                throw null;
            }

            CoroutineUtils.styleContainer(box);

            // Both features are needed to inject the page script and receive its messages. Without
            // them the run ends with ok false before any page loads.
            if (!WebViewFeature.isSupported("DOCUMENT_START_SCRIPT") || !WebViewFeature.isSupported("WEB_MESSAGE_LISTENER")) {
                reportResult("This phone's Android System WebView is too old - update it from the Play Store.", false);
                return;
            }

            // A login other than "Default" needs separate WebView profiles and a name matching
            // acc2 to acc6. For example, "acc3" passes, while "acc7" and "Acc3" fail. An
            // isSupported call that throws is treated as not supported.
            if (login != null) {
                if (!login.equals("Default")) {
                    boolean multiProfile = false;
                    try {
                        multiProfile = WebViewFeature.isSupported("MULTI_PROFILE");
                    } catch (Throwable ignored) {
                    }

                    if (!multiProfile) {
                        reportResult("This phone keeps one Google account only.", false);
                        return;
                    }

                    final Pattern profilePattern = Pattern.compile("acc[2-6]");

                    if (!profilePattern.matcher(login).matches()) {
                        reportResult("This phone keeps one Google account only.", false);
                        return;
                    }
                }
            }

            // Sign-in mode uses only that account. "acc3" is shown as "Account 3", and "Default"
            // as "Account 1". The Done button is shown, and the method returns here, before any
            // plan or dress handling.
            if (login != null) {
                this.accounts = StudioUtil.singletonListOf(login);
                String who = login.equals("Default") ? "Account 1" : "Account ".concat(StringsKt.removePrefix(login, "acc"));
                TextView bannerText = this.bannerView;

                if (bannerText == null) {
                    FilmHelpers.throwUninitialized("banner");
                    throw null;
                }

                bannerText.setText("Sign in to the Google account you want as " + who
                        + ". The app never sees your password.");

                TextView retryText = this.retryButton;
                if (retryText == null) {
                    FilmHelpers.throwUninitialized("retry");
                    throw null;
                }

                retryText.setText("Done");
                View retryView = this.retryButton;
                if (retryView == null) {
                    FilmHelpers.throwUninitialized("retry");
                    throw null;
                }

                retryView.setVisibility(View.VISIBLE);
                // Opens the sign-in page for the chosen profile, which continues to the Gemini app
                // after sign-in.
                this.loadPage("https://accounts.google.com/ServiceLogin?continue=https%3A%2F%2Fgemini.google.com%2Fapp");
                return;
            }

            // The plan file is a JSON array of objects, each with a "prompt" string. The prompts
            // are kept in array order. A missing file or missing key throws through the outer
            // catch.
            String plan = this.getIntent().getStringExtra("plan");
            if (plan != null) {
                File root = this.rootDir;
                if (root == null) {
                    FilmHelpers.throwUninitialized("root");
                    throw null;
                }

                JSONArray steps = new JSONArray(FilesKt.readText(new File(root, plan), Charsets.UTF_8));
                IntRange range = StudioUtil.intRangeOf(0, steps.length());
                // collectionSizeOrDefault only sets the initial capacity of the list.
                ArrayList<String> promptList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));

                Iterator iterator = range.iterator();

                while (((IntProgressionIterator) iterator).hasNext()) {
                    promptList.add(steps.getJSONObject(((IntProgressionIterator) iterator).nextInt()).getString("prompt"));
                }

                this.prompts = promptList;
            }

            // A dress path that is not a regular file is silently ignored, but a file whose text
            // is not valid JSON throws.
            String dress = this.getIntent().getStringExtra("dress");

            if (dress != null) {
                File root = this.rootDir;

                if (root == null) {
                    FilmHelpers.throwUninitialized("root");
                    throw null;
                }

                File dressFile = new File(root, dress);

                if (!dressFile.isFile()) {
                    dressFile = null;
                }

                if (dressFile != null) {
                    JSONObject sheet = new JSONObject(FilesKt.readText(dressFile, Charsets.UTF_8));
                    this.dressSheet = sheet;
                    this.dressDir = dressFile.getParentFile();
                }
            }

            // The "only" extra lists 1-based picture numbers separated by commas. Entries that are
            // not numbers or are out of range are dropped, and duplicates are kept. For example,
            // with 5 prompts, "2, x,9,2" splits into "2", " x", "9", "2", parses to 2, 9, 2 and
            // keeps [2, 2].
            String only = this.getIntent().getStringExtra("only");
            List chosen;
            if (only == null) {
                chosen = null;
            } else {
                Iterable parts = StringsKt.split(only, new String[]{","}, false, 0);
                ArrayList<Integer> numbers = new ArrayList<>();
                for (String part : (Iterable<String>) parts) {
                    Integer found = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
                    if (found != null) numbers.add(found);
                }

                ArrayList<Integer> inRange = new ArrayList<>();
                for (Integer number : numbers) {
                    if (number >= 1 && number <= this.prompts.size()) {
                        inRange.add(number);
                    }
                }
                chosen = CollectionsKt.toList(inRange);
                // When no valid number survives, the filter is dropped and every picture is made.
                if (chosen.isEmpty()) {
                    chosen = null;
                }
            }

            if (chosen == null) {
                // Covers 1 through prompts.size() inclusive. Four prompts give [1, 2, 3, 4], and
                // zero prompts give an empty list because 1 > 0.
                IntProgression allPictures = new IntProgression(1, this.prompts.size(), 1);
                chosen = CollectionsKt.toList(allPictures);
            }

            this.picturesToMake = chosen;
            // Fixed at the starting count, even if picturesToMake changes later.
            this.pictureTotal = chosen.size();

            SharedPreferences preferences = (SharedPreferences) this.preferencesLazy.getValue();

            // The candidate accounts are kept in their stored order, but only those with a stored
            // Gemini session go on to the plan.
            Iterable candidates = AppUtils.getOtherAccounts(preferences);

            ArrayList signedIn = new ArrayList<>();
            List planned = signedIn;

            for (Object account : candidates) {
                if (AppUtils.hasGeminiSession((String) account)) {
                    signedIn.add(account);
                }
            }

            // with no signed-in account, try the first one
            if (signedIn.isEmpty()) planned = CollectionsKt.take(candidates, 1);

            // Without separate profiles only the default profile can be used, so the preference
            // list is replaced by "Default" whatever it held.
            boolean multiProfile = false;

            try {
                multiProfile = WebViewFeature.isSupported("MULTI_PROFILE");
            } catch (Throwable ignored) {
            }

            if (!multiProfile) {
                planned = StudioUtil.singletonListOf("Default");
            }

            this.accounts = planned;

            // Logs a line such as "accounts: Default > acc2, 12 pictures to make".
            Log.i("SFM", "accounts: " + CollectionsKt.joinToString(
                            planned, " > ", "", "", -1,
                            "...", null) + ", "
                            + this.picturesToMake.size() + " pictures to make");

            // A null url makes loadPage open the bulk tool page for accounts[0].
            loadPage(null);
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing throw here only tells the compiler that control
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onDestroy() {
        // Destroying the WebView releases its renderer. Nulling the field leaves no destroyed view
        // behind for later calls.
        WebView view = this.webView;
        if (view != null) {
            view.destroy();
        }
        this.webView = null;
        super.onDestroy();
    }

    /**
     * Builds one of two JSON shapes. Sign-in mode gives ok, account and signed_in. Bulk mode gives
     * ok, pictures, missing (picturesToMake at report time), accounts and seconds. An "error" key
     * is added only when errorText is not empty.
     */
    public final void reportResult(String errorText, boolean wasOk) {
        try {
            if (this.finished) return;
            this.finished = true;
            JSONObject result = new JSONObject().put("ok", wasOk);

            if (this.loginAccount != null) {
                result.put("account", this.currentAccount()).put("signed_in", wasOk);
            } else {
                result.put("pictures", this.madeTotal).put("missing",
                        new JSONArray(this.picturesToMake)).put("accounts", this.accountResults)
                        .put("seconds", (SystemClock.elapsedRealtime() - this.startedAt) / 1000L);
            }

            if (errorText.length() > 0) result.put("error", errorText);

            File root = this.rootDir;
            if (root == null) {
                FilmHelpers.throwUninitialized("root");
                throw null;
            }

            // Creates out/ first so that writeText does not fail on a missing folder.
            new File(root, "out").mkdirs();
            root = this.rootDir;

            if (root == null) {
                FilmHelpers.throwUninitialized("root");
                throw null;
            }

            // The output name comes from the "out" extra, so "film7" writes out/film7_bulk.json.
            // Without the extra the file is out/bulk_bulk.json.
            String outName = this.getIntent().getStringExtra("out");
            if (outName == null) outName = "bulk";

            File outFile = new File(root, "out/" + outName + "_bulk.json");
            // The file gets JSON indented by one space, while the log line and the intent extra
            // use the compact form.
            String text = result.toString(1);
            FilesKt.writeText(outFile, text, Charsets.UTF_8);

            Log.i("SFM", "BULKRESULT " + result);

            Intent data = new Intent();
            data = data.putExtra("result", result.toString());

            // Always returns RESULT_OK. Success or failure is carried by "ok" inside the "result"
            // extra.
            this.setResult(RESULT_OK, data);
            this.finish();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void handleAccountError(String message) {
        try {
            // A message containing "403", "PERMISSION_DENIED" or "401" is treated as a missing
            // sign-in. The match is case-sensitive.
            boolean signInNeeded = StringsKt.contains(message, "403", false);

            if (!signInNeeded) {
                signInNeeded = StringsKt.contains(message, "PERMISSION_DENIED", false);

                if (!signInNeeded) {
                    signInNeeded = StringsKt.contains(message, "401", false);
                }
            }

            JSONObject entry = new JSONObject().put("account", this.currentAccount()).put("made", 0).put("error",
                    signInNeeded ? "not signed in" : message);
            this.accountResults.put(entry);

            // More accounts are left. On a non-sign-in failure, the current account gets a "rest_"
            // key holding an epoch time 10,800,000 ms ahead, for example "rest_acc2". The run then
            // moves on.
            if (this.accountIndex + 1 < this.accounts.size()) {
                if (!signInNeeded) {
                    SharedPreferences preferences = (SharedPreferences) this.preferencesLazy.getValue();
                    String account = this.currentAccount();

                    // let this account rest for three hours
                    preferences.edit().putLong("rest_".concat(account),
                            System.currentTimeMillis() + 10800000L)
                            .apply();
                }
                String reason = signInNeeded ? "is not signed in" : "made no picture";
                this.advanceAccount(reason);
            } else if (signInNeeded) {
                Log.i("SFM", "bulk needs sign-in (" + this.currentAccountName() + ")");
                StringBuilder bannerBuilder = new StringBuilder();

                String name = this.currentAccountName();

                String lead = this.accounts.size() > 1 ? name.concat(" is not signed in to Google")
                        : "Google needs you to sign in first";

                String bannerText = bannerBuilder.append(lead).append(
                        ": press \"Sign in\" on the page (top right), finish it, then press the button below.")
                        .toString();

                this.showBanner(bannerText);
                View retry = this.retryButton;

                if (retry == null) {
                    FilmHelpers.throwUninitialized("retry");
                    throw null;
                }

                retry.setVisibility(View.VISIBLE);
            } else {
                // The last account failed for another reason, so the run ends. It counts as ok if
                // any picture was made.
                this.reportResult(message, this.madeTotal > 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void checkLogin() {
        if (this.finished) return;
        // The session is checked before the flush, and the flush then writes this profile's
        // cookies to storage so the sign-in outlasts the activity.
        boolean present = AppUtils.hasGeminiSession(this.currentAccount());
        AppUtils.getCookieManagerFor(this.currentAccount()).flush();
        StringBuilder sb = new StringBuilder();
        sb.append("login: ");
        sb.append(this.currentAccountName());
        sb.append(" ");
        sb.append(present ? "is signed in" : "is not signed in");
        Log.i("SFM", sb.toString());
        String msg = present ? "" : this.currentAccountName().concat(" is not signed in yet.");
        this.reportResult(msg, present);
    }

    public final String currentAccount() {
        // Throws IndexOutOfBoundsException if accountIndex has run past the list or the list is
        // empty.
        return (String) this.accounts.get(this.accountIndex);
    }

    public final String currentAccountName() {
        String account = this.currentAccount();

        // "Default" is shown as "Account 1", and "acc4" as "Account 4". A name without the "acc"
        // prefix is appended unchanged.
        if (account.equals("Default")) return "Account 1";

        String suffix = StringsKt.removePrefix(account, "acc");

        return "Account ".concat(suffix);
    }

    /**
     * Callers must make sure a next account exists; handleAccountError checks accountIndex + 1 <
     * accounts.size() first. The banner names the new account, the retry button is hidden, and the
     * remaining picturesToMake go to a fresh page.
     */
    public final void advanceAccount(String reason) {
        String oldName = this.currentAccountName();
        this.accountIndex++;
        this.accountAttempts = 0;
        String newName = this.currentAccountName();
        int pending = this.picturesToMake.size();

        String msg = oldName + " " + reason + " -> " + newName + " (" + pending + " pictures to make)";
        Log.i("SFM", msg);

        StringBuilder sb = new StringBuilder();
        sb.append(oldName).append(" ").append(reason).append(". Going on with ").append(this.currentAccountName())
                .append("...");

        String banner = sb.toString();
        this.showBanner(banner);
        View retry = this.retryButton;

        if (retry == null) {
            FilmHelpers.throwUninitialized("retry");
            throw null;
        }

        retry.setVisibility(View.GONE);
        this.loadPage(null);
    }

    public final void loadPage(String url) {
        try {
            String profile;
            WebView oldWebView = this.webView;
            LinearLayout box;
            // The old WebView is removed and destroyed before a new one is built, so only one page
            // for one profile exists at a time.
            if (oldWebView != null) {

                box = this.contentBox;
                if (box == null) {
                    FilmHelpers.throwUninitialized("box");
                    throw null;
                }

                box.removeView(oldWebView);
                oldWebView.destroy();
            }

            this.webView = null;
            // Closing the stream stops any half-received zip from carrying over into the next
            // account's page.
            FileOutputStream fileOut = this.zipStream;
            if (fileOut != null) {
                fileOut.close();
            }

            this.zipStream = null;
            this.pagePictures = 0;
            this.pageStartMillis = 0L;

            WebView view = new WebView(this);

            try {
                profile = this.currentAccount();

                // The profile must be set before the view is used. If this fails, the view is
                // destroyed and handleAccountError decides what happens, which can be another
                // loadPage for the next account.
                AppUtils.setWebViewProfile(view, profile);

            } catch (Throwable exc) {
                Log.e("SFM", "could not open " + this.currentAccountName(), exc);

                view.destroy();

                String name = this.currentAccountName();
                String message = exc.getMessage();

                if (message == null) {
                    message = exc.getClass().getSimpleName();
                }
                String detail = "This phone could not open " + name + " (" + message + ").";
                this.handleAccountError(detail);

                return;
            }

            this.webView = view;

            box = this.contentBox;
            if (box == null) {
                FilmHelpers.throwUninitialized("box");
                throw null;
            }

            // A height of 0 with weight 1 makes the WebView fill the space left below the banner
            // and the button.
            box.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1.0f));

            final WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            // Cookies are taken from the same account's profile that the view uses, so each
            // account keeps its own sign-in.
            CookieManager cookies = AppUtils.getCookieManagerFor(this.currentAccount());
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(view, true);

            // Only bulk mode installs the message channel and the page script. Sign-in pages get
            // neither.
            if (this.loginAccount == null) {

                // Registers the sfmApp channel for pages of any origin. The script below posts
                // "ready", "status:", "dress:", "fail:" and "zip:" messages through it.
                WebViewCompat.addWebMessageListener(view, "sfmApp", StudioUtil.singletonSetOf("*"), new MessageListener(9, this));

                // Runs once per document. It waits up to 600 seconds for the tool's controls, then
                // posts "ready". Orders arriving from the app build base64 "ref" pictures chunk by
                // chunk, or set dress toggles, aspect ratio and prompts and click Generate. Every
                // 3 s it posts a status line. It finishes when all cards are done, or is stopped
                // after 60 s with no change and the tool idle, or after 600 s with no change. If
                // no card exists at that point, it presses Generate once more first. With no good
                // picture it posts "fail:". Otherwise it captures the download-all zip and sends
                // it as base64 in 384 KiB slices, giving up after 60 s.
                WebViewCompat.addDocumentStartScript(view,
                        "\n(function(){\n  if (window.__sfm) return; window.__sfm = true;\n  var app = window.sfmApp; if (!app) return;\n  var zipBlob = null, realCreate = URL.createObjectURL.bind(URL);\n  URL.createObjectURL = function(b){ try { if (b && b.size > 0 && window.__sfmWantZip) { zipBlob = b; } } catch(e){} return realCreate(b); };\n  var el = function(id){ return document.getElementById(id); };\n  var t0 = 0, total = 0, sent = false, lastKey = '', lastAt = 0, again = 0;\n  function send(blob, info){\n    app.postMessage('zip:begin');\n    var pos = 0, step = 384 * 1024;\n    (function next(){\n      if (pos >= blob.size) { app.postMessage('zip:end:' + JSON.stringify(info)); return; }\n      var r = new FileReader();\n      r.onload = function(){ var s = r.result; app.postMessage('zip:chunk:' + s.substring(s.indexOf(',') + 1)); pos += step; next(); };\n      r.readAsDataURL(blob.slice(pos, pos + step));\n    })();\n  }\n  // the tool shows its Stop button only while it is generating\n  function running(){\n    var s = el('stop-btn');\n    try { return !!(s && s.offsetParent !== null && s.getClientRects().length > 0 && getComputedStyle(s).visibility !== 'hidden'); } catch(e){ return false; }\n  }\n  function watch(){\n    var cards = document.querySelectorAll('.image-card-group');\n    var okc = 0, bad = 0, wait = 0, err = '';\n    cards.forEach(function(c){\n      if (c.querySelector('img')) okc++;\n      else if (c.className.indexOf('red') >= 0) { bad++; if (!err) err = (c.innerText || '').replace(/\\s+/g, ' ').slice(0, 220); }\n      else wait++;\n    });\n    var now = Date.now(), secs = Math.round((now - t0) / 1000);\n    var key = cards.length + '/' + okc + '/' + bad + '/' + wait;\n    if (key !== lastKey) { lastKey = key; lastAt = now; }\n    var still = Math.round((now - lastAt) / 1000), run = running();\n    app.postMessage('status:' + okc + ' ok, ' + bad + ' failed, ' + wait + ' waiting of ' + total + ' after ' + secs + ' s' +\n      (run ? '' : ', tool not running') + (still >= 30 ? ', nothing new for ' + still + ' s' : '') + (err ? ' | ' + err : ''));\n    var all = cards.length >= total && wait === 0;\n    // Google stopped drawing (the account's limit) or never began: the tool is not running any more and\n    // nothing has moved for a minute - take what is made, the app sends the rest to the next account\n    var stopped = !all && ((!run && still >= 60) || still >= 600);\n    if (stopped && cards.length === 0 && again < 1) {      // nothing at all yet: press Generate once more first\n      again++; lastAt = now; stopped = false;\n      try { el('generate-btn').click(); } catch(e){}\n    }\n    if ((all || stopped) && !sent) {\n      sent = true;\n      if (okc === 0) {\n        app.postMessage('fail:' + (cards.length === 0 ? 'The picture tool did not start.' :\n          'The bulk tool made no picture: ' + (err || (stopped ? 'Google stopped drawing' : 'no reason shown'))));\n        return;\n      }\n      window.__sfmWantZip = true;\n      el('download-all-btn').disabled = false;\n      el('download-all-btn').click();\n      var tries = 0, z = setInterval(function(){\n        if (zipBlob) { clearInterval(z); send(zipBlob, {made: okc, failed: bad, waiting: wait, seconds: secs, stopped: stopped, error: err}); }\n        else if (++tries > 120) { clearInterval(z); app.postMessage('fail:The pictures were made but the zip never came.'); }\n      }, 500);\n      return;\n    }\n    if (!sent) setTimeout(watch, 3000);\n  }\n  var refs = {};\n  function shown(sel){ var p = document.querySelector(sel); return !!p && !p.classList.contains('hidden'); }\n  // one consistency switch of the tool (a hidden checkbox inside a label) and the panel it opens\n  function flip(toggle, panel, want, done){\n    var box = document.querySelector(toggle);\n    if (!box) return done(toggle + ' is not on the page');\n    var ways = [\n      function(){ if (box.checked !== want) { var l = box.closest('label'); if (l) l.click(); else box.click(); } },\n      function(){ if (box.checked !== want) box.click(); },\n      function(){ box.checked = want; box.dispatchEvent(new Event('input', {bubbles: true})); box.dispatchEvent(new Event('change', {bubbles: true})); }\n    ];\n    var i = 0;\n    (function next(){\n      if (box.checked === want && shown(panel) === want) return done('');\n      if (i >= ways.length) return done(toggle + ' would not turn ' + (want ? 'on' : 'off'));\n      try { ways[i](); } catch(e){}\n      i++; setTimeout(next, 800);\n    })();\n  }\n  function write(box, text){ box.value = text; box.dispatchEvent(new Event('input', {bubbles: true})); box.dispatchEvent(new Event('change', {bubbles: true})); }\n  function attach(input, b64, name, type){\n    var bin = atob(b64), n = bin.length, u = new Uint8Array(n);\n    for (var i = 0; i < n; i++) u[i] = bin.charCodeAt(i);\n    var dt = new DataTransfer(); dt.items.add(new File([u], name, {type: type}));\n    input.files = dt.files;\n    input.dispatchEvent(new Event('input', {bubbles: true})); input.dispatchEvent(new Event('change', {bubbles: true}));\n    return input.files.length;\n  }\n  // The PC app's dress(): Character Consistency with the sheet and its words (off for a film with neither),\n  // then Style Consistency with the style words and a category's style picture.\n  function dress(d, done){\n    if (!d) return done('');\n    var who = !!(d.character || refs.character);\n    flip('#ccToggle', '#ccOptionsContainer', who, function(err){\n      if (err && who) return done(err);\n      var wait = 300;\n      if (who) {\n        var t = document.querySelector('textarea.cc-text-input'), im = document.querySelector('input.cc-image-input');\n        if (d.character && t) write(t, d.character);\n        if (refs.character) {\n          if (!im) return done('the tool has no place for the picture');\n          if (!attach(im, refs.character, d.character_name || 'character.png', d.character_type || 'image/png')) return done('the tool did not take the picture');\n          wait = 1500;\n        }\n      }\n      setTimeout(function(){\n        app.postMessage('dress:character ' + (err ? 'left alone (' + err + ')' : !who ? 'off' : refs.character ?\n          'on, sheet ' + (d.character_name || '') + ', ' + document.querySelectorAll('#ccOptionsContainer img').length + ' picture(s) shown' : 'on, words only'));\n        var look = !!(d.style || refs.style);\n        flip('#scToggle', '#scOptionsContainer', look, function(err2){\n          if (err2) { app.postMessage('dress:style left alone (' + err2 + ')'); return done(''); }\n          var st = document.querySelector('#scText'), si = document.querySelector('#scImage');\n          if (look && d.style && st) write(st, d.style);\n          var pic = look && refs.style && si && attach(si, refs.style, d.style_name || 'style.jpg', d.style_type || 'image/jpeg');\n          var tries = 0, w = setInterval(function(){\n            if (!pic || shown('#scImagePreviewContainer') || ++tries > 30) {\n              clearInterval(w);\n              app.postMessage('dress:style ' + (!look ? 'off' : pic ? 'on, with its picture' + (tries > 30 ? ' (no preview appeared)' : '') : 'on, words only'));\n              done('');\n            }\n          }, 500);\n        });\n      }, wait);\n    });\n  }\n  app.onmessage = function(ev){\n    var order = JSON.parse(ev.data);\n    if (order.ref) { refs[order.ref] = (refs[order.ref] || '') + order.part; return; }\n    total = order.prompts.length;\n    dress(order.dress, function(err){\n      if (err) { app.postMessage('fail:The picture tool did not take your character sheet (' + err + ').'); return; }\n      el('aspectRatio').value = order.aspect; el('aspectRatio').dispatchEvent(new Event('change', {bubbles: true}));\n      el('prompts').value = order.prompts.join('\\n'); el('prompts').dispatchEvent(new Event('input', {bubbles: true}));\n      t0 = Date.now(); lastAt = t0;\n      setTimeout(function(){ el('generate-btn').click(); setTimeout(watch, 3000); }, 800);\n    });\n  };\n  var n = 0, find = setInterval(function(){\n    if (el('prompts') && el('generate-btn') && el('download-all-btn')) { clearInterval(find); app.postMessage('ready'); }\n    else if (++n > 600) clearInterval(find);\n  }, 1000);\n})();"
                        , StudioUtil.singletonSetOf("*"));

            }

            view.setWebChromeClient(new ChromeClient());

            view.setWebViewClient(new PageFinishedClient(this));

            view.setDownloadListener(new DownloadHandler(0));

            // A null url means the bulk picture tool page; sign-in mode passes its own page
            // instead.
            if (url == null) url = "https://share.gemini.google/cTnZQ3bpoER7";

            view.loadUrl(url);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void showBanner(String text) {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so this is callable from any thread.
        this.runOnUiThread(new UiRunnable(this, 27, text));
    }

    // rethrows checked exceptions unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original Throwable is thrown as it
        // is. Callers infer T as RuntimeException, so they need no throws clause.
        throw (T) thrown;
    }
}
