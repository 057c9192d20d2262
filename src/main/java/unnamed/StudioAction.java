/*
 * Runs one of a set of studio-screen actions, chosen by the integer fixed at construction, against
 * the held StudioActivity each time getValue is called. Most ids navigate, rebuild, cancel or
 * write a preference, then return Unit.INSTANCE. Ids 10 and 11 instead return a real value (the
 * "studio" preferences and a new ScreenFactory), so the same type can also serve as a value
 * factory. Several ids share one behavior, and id 14 builds an id-18 instance as its dialog
 * callback, so confirming loops back into this class.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import online.belderio.stickfilm.StudioActivity;

// Click and lazy-value actions for the studio screen, picked by action id.
public final class StudioAction implements Callback {
	/**
	 * Selects the branch in getValue; any value outside 0 to 27 runs the default, which behaves
	 * like 26 and 27.
	 */
	public final int actionId;
	public final StudioActivity activity;

	public StudioAction(
		int actionId, StudioActivity activity) {
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public final Object getValue() {
		switch (actionId) {
			case 0 -> {
				final StudioActivity studio = activity;
				studio.showHome(null, false);
				return Unit.INSTANCE;
			}
			case 1 -> {
				final StudioActivity studio = activity;
				studio.moveTaskToBack(true);
				return Unit.INSTANCE;
			}
			case 2 -> {
				final StudioActivity studio = activity;
				studio.openTab("create");
				return Unit.INSTANCE;
			}
			case 3 -> {
				final StudioActivity studio = activity;
				studio.openTab("create");
				return Unit.INSTANCE;
			}
			case 4 -> {
				final StudioActivity studio = activity;
				studio.openTab("create");
				return Unit.INSTANCE;
			}
			case 5 -> {
				final StudioActivity studio = activity;
				View view = studio.screenView;
				// Rebuilds at the current scroll offset so the user keeps their place; with no
				// scroll view it rebuilds from 0.
				studio.renderScreen(view != null ? view.getScrollY() : 0, null);
				return Unit.INSTANCE;
			}
			case 6 -> {
				final StudioActivity studio = activity;
				Log.i("SFM", "ui: CHECK FOR UPDATES");
				studio.checkForUpdates(true);
				return Unit.INSTANCE;
			}
			case 7 -> {
				final StudioActivity studio = activity;
				studio.openTab("accounts");
				return Unit.INSTANCE;
			}
			case 8 -> {
				final StudioActivity studio = activity;
				studio.prefs().edit().putString("voice_mode", "own").apply();
				return Unit.INSTANCE;
			}
			case 9 -> {
				final StudioActivity studio = activity;
				// The dialog's close hook runs before navigating home, so the dialog's cleanup
				// happens first; a null hook is skipped.
				Callback onClose = studio.onDialogClose;
				if (onClose != null) onClose.getValue();
				studio.showHome(null, true);
				return Unit.INSTANCE;
			}
			case 10 -> {
				final StudioActivity studio = activity;
				// Returns the private-mode preferences named "studio" rather than Unit.INSTANCE, so
				// the caller must cast the result.
				return studio.getSharedPreferences("studio", Context.MODE_PRIVATE);
			}
			case 11 -> {
				final StudioActivity studio = activity;
				// A new ScreenFactory is made on every call; nothing here caches it.
				return new ScreenFactory(studio);
			}
			case 12 -> {
				final StudioActivity studio = activity;
				studio.performPrimaryAction();
				return Unit.INSTANCE;
			}
			case 13 -> {
				final StudioActivity studio = activity;
				studio.moveTaskToBack(true);
				return Unit.INSTANCE;
			}
			case 14 -> {
				final StudioActivity studio = activity;
				// The callback is id 18, so choosing "Stop" runs the cancel branch of this same
				// switch.
				studio.confirm("Stop making this film?", "Stop", "Keep going", new StudioAction(18, studio));
				return Unit.INSTANCE;
			}
			case 15 -> {
				final StudioActivity studio = activity;
				Callback onClose = studio.onDialogClose;
				if (onClose != null) onClose.getValue();
				View view = studio.screenView;
				studio.renderScreen(view != null ? view.getScrollY() : 0, null);
				return Unit.INSTANCE;
			}
			case 16 -> {
				final StudioActivity studio = activity;
				Callback onClose = studio.onDialogClose;
				if (onClose != null) onClose.getValue();
				// The stored key is read after the dialog hook runs; a missing preference falls
				// back to the default, and a trimmed result of length 0 reports removal.
				String stored = studio.prefs().getString("gemini_key", "");
				String key = StringsKt.trim(stored != null ? stored : "").toString();
				studio.showMessage(key.length() == 0 ? "Key removed." : "Gemini key saved.");
				return Unit.INSTANCE;
			}
			case 17 -> {
				final StudioActivity studio = activity;
				try {
					// If no activity can handle the view intent, the exception is caught and a
					// message tells the user to open the page themselves.
					studio.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://aistudio.google.com/apikey")));
				} catch (Exception e) { studio.showMessage("Open aistudio.google.com/apikey in your browser."); }
				return Unit.INSTANCE;
			}
			case 18 -> {
				final StudioActivity studio = activity;
				Log.i("SFM", "ui: CANCEL");
				// Cancels the running job if one exists, starts StopFilmRun(1) on a new thread without
				// waiting for it, and goes straight back home.
				Job job = studio.filmJob;
				if (job != null) job.cancel(null);
				new Thread(new StopFilmRun(1)).start();
				studio.showHome(null, false);
				return Unit.INSTANCE;
			}
			case 19 -> {
				final StudioActivity studio = activity;
				studio.loadData();
				return Unit.INSTANCE;
			}
			case 20 -> {
				final StudioActivity studio = activity;
				studio.loadData();
				return Unit.INSTANCE;
			}
			case 21 -> {
				final StudioActivity studio = activity;
				studio.showHome(null, false);
				return Unit.INSTANCE;
			}
			case 22 -> {
				final StudioActivity studio = activity;
				studio.openTab("films");
				return Unit.INSTANCE;
			}
			case 23 -> {
				final StudioActivity studio = activity;
				studio.showHome(null, false);
				return Unit.INSTANCE;
			}
			case 24 -> {
				final StudioActivity studio = activity;
				studio.openTab("settings");
				return Unit.INSTANCE;
			}
			case 25 -> {
				final StudioActivity studio = activity;
				studio.moveTaskToBack(true);
				return Unit.INSTANCE;
			}
			case 26 -> {
				final StudioActivity studio = activity;
				// mode is set together with showing createScreen, so the stored tab and the
				// visible screen agree.
				studio.mode = "create";
				studio.showScreen(studio.createScreen, null);
				return Unit.INSTANCE;
			}
			case 27 -> {
				final StudioActivity studio = activity;
				studio.mode = "create";
				studio.showScreen(studio.createScreen, null);
				return Unit.INSTANCE;
			}
			default -> {
				final StudioActivity studio = activity;
				studio.mode = "create";
				studio.showScreen(studio.createScreen, null);
				return Unit.INSTANCE;
			}
		}
	}
}
