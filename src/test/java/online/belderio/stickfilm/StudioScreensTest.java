/*
 * Drives the whole studio screen from a real start, opened through `Screen.openStudio`, which
 * waits for the studio data, the account and the update check. The first test reads the opening
 * state. The next steps through the tabs, the back button and the working overlay's stop dialog.
 * Then the create screen must keep each pressed choice and hide the keyboard. Last, Start's
 * refusals are peeled off one at a time in the order the app checks them.
 */
package online.belderio.stickfilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

import kotlinx.coroutines.JobKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Screen;
import unnamed.AppState;
import unnamed.UpdateInfo;
import unnamed.VoiceOption;

// J1 open the app, J2 move around, J3 the create screen's choices, J8 Start's refusals.
@RunWith(RobolectricTestRunner.class)
public class StudioScreensTest {
    StudioActivity studio;

    @Before
    public void open() throws Exception {
        studio = Screen.openStudio().get();
    }

    /**
     * Returns the first `EditText` found depth-first, or null when none is below `view`.
     */
    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensHomeWithStudioDataAndAccount() {
        assertFalse(studio.isLoading);
        // Three free films and a daily quota of three, as the account from the stub server
        // reports. Version 1.1 is the update it offers.
        assertEquals(3, (int) studio.freeFilmsLeft);
        assertEquals(3, studio.dailyFreeFilms);
        assertFalse(studio.unlimited);
        assertEquals("1.1", AppState.availableUpdate.versionName);
        assertTrue(Screen.shows(studio, "Make a film"));
        assertEquals("home", studio.mode);
    }

    @Test
    public void movesBetweenTabsAndBack() {
        Screen.press(studio, "Films");
        // With no kept films yet, the films tab shows the empty text.
        assertTrue(Screen.shows(studio, "NO FILMS YET."));
        Screen.press(studio, "Accounts");
        assertTrue(Screen.shows(studio, "3 free films left today."));
        Screen.press(studio, "Settings");
        assertEquals("settings", studio.mode);
        // Back from a tab returns to home rather than closing the activity.
        studio.onBackPressed();
        assertEquals("home", studio.mode);
        Screen.press(studio, "Make a film");
        assertEquals("create", studio.mode);
        final ArrayList<View> back = new ArrayList<>();
        // The create screen's back control has no text, so it is found by its content description.
        Screen.root(studio).findViewsWithText(back, "back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertEquals("home", studio.mode);
        // The working screen: Stop asks first; "Keep going" stays, "Stop" goes home; leaving moves the task back.
        studio.showWorking("Making your film");
        // Stop does not stop at once. It opens a confirmation dialog.
        Screen.press(studio, "Stop");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screen.find(dialog.getWindow().getDecorView(), "Keep going").performClick();
        // "Keep going" closes the dialog and the overlay stays, so the work goes on.
        assertFalse(dialog.isShowing());
        assertNotNull(studio.overlay);
        Screen.press(studio, "Leave it working");
        assertTrue(shadowOf(studio).isTaskMovedToBack());
        // Back on the working screen asks the same question as Stop.
        studio.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        Screen.find(dialog.getWindow().getDecorView(), "Stop").performClick();
        // A condition that is always true makes one idle pass of the looper, running what the Stop
        // answer posted.
        Screen.idleUntil(() -> true, 0);
        assertNull(studio.overlay);
        assertEquals("home", studio.mode);
        // Back on home finishes the activity.
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
    }

    @Test
    public void createScreenKeepsTheChoices() {
        Screen.press(studio, "Create");
        final EditText script = field(Screen.root(studio));
        script.requestFocus();
        script.setText("A cat finds a hat.");
        final InputMethodManager keyboard = (InputMethodManager) studio.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown before the choices so the test can prove that pressing them hides
        // it.
        keyboard.showSoftInput(script, 0);
        // Each choice is pressed by a part of its visible text. The value asserted below is the
        // lower-case key the app keeps for it.
        for (String choice : new String[]{"Facts", "Comic", "Portrait", "Off", "White", "Moving clips"}) Screen.press(studio, choice);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("facts", studio.category());
        assertEquals("comic", studio.getLook());
        assertEquals("portrait", studio.getShape());
        assertEquals("off", studio.getCaptions());
        assertEquals("white", studio.getCaptionColor());
        assertEquals("moving", studio.getClipStyle());
        assertEquals(7, studio.looks.size());
        // The script typed earlier must survive all six presses.
        assertEquals("A cat finds a hat.", field(Screen.root(studio)).getText().toString());
    }

    String start() {
        Screen.press(studio, "Start");
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each refusal is removed in turn to expose the next, so the expected texts also pin down the
     * order of the checks.
     */
    @Test
    public void startRefusesInOrder() {
        Screen.press(studio, "Create");
        AppState.status = "downloading";
        // A recent progress time makes "downloading" count as an update in progress.
        AppState.lastProgressAt = System.currentTimeMillis();
        assertEquals("The app is updating. Start your film after the update.", start());
        AppState.status = "";
        final UpdateInfo offered = AppState.availableUpdate;
        // The same download, under version name "2.0" with code 4, offered in place of the real
        // one. It is put back right after.
        AppState.availableUpdate = new UpdateInfo("2.0", 4, offered.url, offered.size, offered.hash);
        assertTrue(start().startsWith("This version of the app is too old"));
        AppState.availableUpdate = offered;
        assertEquals("Paste your script first.", start());
        field(Screen.root(studio)).setText("A cat finds a hat.");
        // A new, unfinished `Job` stands for a voiceover copy still running.
        studio.voiceoverLoadJob = JobKt.Job(null);
        assertEquals("Your voiceover is still opening. Press Start in a moment.", start());
        studio.voiceoverLoadJob = null;
        assertEquals("Choose your voiceover file first.", start());
        // AI voice mode swaps the file check for a key check.
        studio.prefs().edit().putString("voice_mode", "ai").apply();
        assertEquals("Add the key of your voice service in Settings first.", start());
        studio.prefs().edit().putString("vb_key", "vb_0123456789abcdef").apply();
        assertEquals("Choose a voice for your film.", start());
        // The chosen voice id must match an entry in `voices`, or the film has no voice.
        studio.voices = Collections.singletonList(new VoiceOption("vb:anna", "Anna", "", "", ""));
        studio.prefs().edit().putString("voice", "vb:anna").apply();
        assertEquals("Choose a category first.", start());
        Screen.press(studio, "Story");
        studio.unlimited = true;
        // In unlimited mode, Start refuses when there is no Gemini key of one's own.
        assertTrue(start().startsWith("Unlimited films are planned with your own Gemini key."));
        studio.unlimited = false;
        studio.freeFilmsLeft = 0;
        // With zero free films left, Start reports the daily limit of three.
        assertTrue(start().startsWith("You have made your 3 free films for today."));
        // No refusal may have started a film job.
        assertNull(studio.filmJob);
    }
}
