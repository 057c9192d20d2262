/*
 * Robolectric tests that drive the studio activity through its Accounts and Settings screens. They
 * press labelled controls, type into fields found by their hint, and check the latest toast, the
 * text on screen, the stored preferences and the stub server's records. Each test gets a freshly
 * opened studio from open(). Stub server state that a test changes is restored in finally blocks
 * so later tests see the normal server: the "update" op, the release code and the release file's
 * bytes.
 */
package online.belderio.stickfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.GooglePages;
import stub.Screen;
import stub.StubServer;
import stub.StudioOps;
import unnamed.AppState;
import unnamed.AppUtils;

// J20 the accounts tab, J21 settings, J23 updates, and their refusals.
@RunWith(RobolectricTestRunner.class)
public class AccountsSettingsTest {
    /**
     * Kept so accountsTab can pause and resume the activity, as when the user comes back from the
     * checkout page.
     */
    ActivityController<StudioActivity> controller;
    StudioActivity studio;

    @Before
    public void open() throws Exception {
        // AppState.running is static and outlives a test, so it is cleared before each one.
        // refusals later waits for it to turn false again after a failed download.
        AppState.running = false;
        // Empties the stub's record of redeemed codes before each test, so codes used in an
        // earlier test do not carry into the next.
        StudioOps.redeemed.clear();
        controller = Screen.openStudio();
        studio = controller.get();
    }

    /**
     * Depth-first search of the view tree for the first EditText whose hint text equals the given
     * hint. It gives null when none matches, so type() then fails on setText. String.valueOf turns
     * a missing hint into "null", which a real hint never equals here.
     */
    static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    void type(String hint, String text) {
        field(Screen.root(studio), hint).setText(text);
    }

    /**
     * Only the latest toast is compared. A toast that a later toast replaces before a poll never
     * matches, and after 10000 ms the result is whatever Screen.idleUntil gives on timeout.
     */
    boolean toasted(String text) {
        return Screen.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Calls the stub's "account" op directly with the machine "A-friend". This yields a referral
     * code belonging to a different machine than the studio's own.
     */
    String friendCode() throws Exception {
        return ((JSONObject) StubServer.ops.get("account").answer(new JSONObject(), new JSONObject().put("machine", "A-friend"))).getString("code");
    }

    @Test
    public void accountsTab() throws Exception {
        // The voice key is written straight into preferences before the tab opens; the credits
        // line may take up to 30 s to appear.
        studio.prefs().edit().putString("vb_key", "vb_0123456789abcdef").apply();
        Screen.press(studio, "Accounts");
        assertTrue(Screen.idleUntil(() -> Screen.shows(studio, "Voice credits: 10000"), 30000));
        assertTrue(Screen.shows(studio, "3 free films left today."));
        Screen.press(studio, "Get Unlimited");
        assertTrue(Screen.idleUntil(() -> studio.awaitingPurchase, 30000));
        // Get Unlimited starts a VIEW intent for the checkout page and sets awaitingPurchase.
        final Intent page = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("checkout?product=unlimited"));
        // Returning from the page with no purchase made leaves unlimited false and keeps the
        // button. The 1500 ms idle, whose condition is never true, only lets any check run.
        controller.pause().resume();
        Screen.idleUntil(() -> false, 1500);
        assertFalse(studio.unlimited);
        assertTrue(Screen.shows(studio, "Get Unlimited"));
        type("A friend's code", friendCode());
        Screen.press(studio, "Use the code");
        assertTrue(toasted("Done! Make your first film and your friend gets 3 bonus films."));
        // J14 from the tab: the sign-in page for the next account; once signed in the tab lists it and it takes turns.
        Screen.press(studio, "Add a Google account");
        // The sign-in page is a BulkActivity built from the intent the studio started. Its result
        // is handed back with receiveResult, as the system would.
        final ShadowActivity.IntentForResult login = shadowOf(studio).getNextStartedActivityForResult();
        final BulkActivity signIn = Robolectric.buildActivity(BulkActivity.class, login.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GooglePages.signIn(signIn.webView, "two@example.com");
        Screen.runWithClock(signIn::isFinishing);
        shadowOf(studio).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(Screen.shows(studio, "acc2"));
        assertTrue(AppUtils.getOtherAccounts(studio.prefs()).contains("acc2"));
    }

    @Test
    public void settingsKeys() {
        Screen.press(studio, "Settings");
        type("Gemini key", "AIza-gemini-key");
        type("Voice key", "vb_0123456789abcdef");
        Screen.press(studio, "Save keys");
        // One Save stores both keys; the toast names only the Gemini key, so the voice key is
        // checked through voxboloKey().
        assertEquals("Gemini key saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("vb_0123456789abcdef", studio.voxboloKey());
        type("Gemini key", "");
        Screen.press(studio, "Save keys");
        assertEquals("Key removed.", ShadowToast.getTextOfLatestToast());
        type("Another key", "key-one");
        Screen.press(studio, "Add the key");
        assertEquals("Key saved.", ShadowToast.getTextOfLatestToast());
        // "keys" holds the extra keys as a JSON array: adding key-one gives ["key-one"], and
        // saving that field empty removes it, leaving [].
        assertEquals("[\"key-one\"]", studio.prefs().getString("keys", ""));
        type("Another key", "");
        Screen.press(studio, "Save this key");
        assertEquals("Key removed.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", studio.prefs().getString("keys", ""));
        Screen.press(studio, "Set up a voice key");
        assertTrue(Screen.shows(studio, "Step 1: open voxbolo.com"));
        Screen.press(studio, "Next");
        type("vb_...", "vb_abcdefghijklmnop2");
        Screen.press(studio, "Done");
        // After the setup steps, Done stores the typed key and returns to the "settings" mode.
        assertEquals("settings", studio.mode);
        assertEquals("vb_abcdefghijklmnop2", studio.voxboloKey());
        Screen.press(studio, "Get a Gemini key");
        assertEquals("https://aistudio.google.com/apikey", shadowOf(studio).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric makes startActivity fail when no activity
        // resolves the intent. The second press therefore falls back to a toast naming the
        // address.
        shadowOf(studio.getApplication()).checkActivities(true);
        Screen.press(studio, "Get a Gemini key");
        assertEquals("Open aistudio.google.com/apikey in your browser.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckAndDownload() throws Exception {
        Screen.press(studio, "Settings");
        Screen.press(studio, "Check for updates");
        assertTrue(toasted("Version 1.1 is ready."));
        // A part arrived before: the download goes on from it.
        final File apk = AppState.apkFile(studio, AppState.availableUpdate);
        apk.getParentFile().mkdirs();
        Files.write(new File(apk.getPath() + ".part").toPath(), Arrays.copyOf(Files.readAllBytes(StudioOps.releaseFile.toPath()), 100));
        Screen.press(studio, "Update now");
        assertTrue(Screen.idleUntil(() -> AppState.status.equals("ready"), 30000));
        assertEquals("bytes=100-", StudioOps.lastRange);
        assertEquals(AppState.availableUpdate.hash, AppState.fileHash(apk));
        assertTrue(Screen.shows(studio, "Update ready 100%"));
        // With release code 3 the check reports no newer version. The finally block puts back 4,
        // the value the other tests run with.
        StudioOps.releaseCode = 3;
        try {
            Screen.press(studio, "Check for updates");
            assertTrue(toasted("You have the newest version."));
        } finally {
            StudioOps.releaseCode = 4;
        }
        // Without its "update" op the stub cannot answer the check, so the error toast shows. The
        // op is put back in finally.
        final StubServer.Op update = StubServer.ops.remove("update");
        try {
            Screen.press(studio, "Check for updates");
            assertTrue(toasted("The update could not be checked. Check the internet and try again."));
        } finally {
            StubServer.ops.put("update", update);
        }
    }

    @Test
    public void refusals() throws Exception {
        // A voice key the service does not take, and a setup key of the wrong shape.
        Screen.press(studio, "Settings");
        type("Voice key", "short");
        Screen.press(studio, "Save keys");
        // A refused voice key is shown on the screen, not in a toast.
        assertTrue(Screen.shows(studio, "This is not a key of the voice service."));
        Screen.press(studio, "Set up a voice key");
        Screen.press(studio, "Next");
        type("vb_...", "sk-0123456789abcdef");
        Screen.press(studio, "Done");
        assertEquals("This is not a VoxBolo key - it starts with vb_.", ShadowToast.getTextOfLatestToast());
        // A key not starting with vb_ is refused by a toast and the wizard stays in "setup".
        assertEquals("setup", studio.mode);
        // A referral code is taken once.
        Screen.press(studio, "Accounts");
        final String code = friendCode();
        type("A friend's code", code);
        Screen.press(studio, "Use the code");
        // The first use only waits for any toast, since its wording is checked in accountsTab; the
        // second use of the same code is refused.
        assertTrue(Screen.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
        type("A friend's code", code);
        Screen.press(studio, "Use the code");
        assertTrue(toasted("You have used a code already."));
        // A package that is not the one the server named is not kept.
        final byte[] good = Files.readAllBytes(StudioOps.releaseFile.toPath());
        final byte[] bad = good.clone();
        // Flipping one bit in the middle makes the download's hash differ from the server's. The
        // job ends with the error, nothing is kept at the apk path, and finally restores the good
        // bytes.
        bad[bad.length / 2] ^= 1;
        Files.write(StudioOps.releaseFile.toPath(), bad);
        try {
            Screen.press(studio, "Settings");
            Screen.press(studio, "Update now");
            assertTrue(Screen.idleUntil(() -> !AppState.running && AppState.error.length() > 0, 30000));
            assertEquals("The update did not arrive whole. Press Update now again.", AppState.error);
            assertFalse(AppState.apkFile(studio, AppState.availableUpdate).exists());
        } finally {
            Files.write(StudioOps.releaseFile.toPath(), good);
        }
    }
}
