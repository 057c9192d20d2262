/*
 * Handles a key-entry submit: it runs the check callback stored in pending.element and treats a
 * missing callback as acceptance. On rejection it shows the "wrong" text from keyJson's "key"
 * object, or built-in text when that is absent or empty. On acceptance it either closes key setup
 * or moves to step + 1.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;

// Runs the key check and either reports a wrong key or moves the setup on.
public final class KeyCheckAction implements Callback {
	public final Ref.ObjectRef pending;
	public final StudioActivity activity;
	public final JSONObject keyJson;
	public final boolean closeOnSuccess;
	public final int step;

	public KeyCheckAction(
		Ref.ObjectRef pending, StudioActivity activity, JSONObject keyJson, boolean closeOnSuccess, int step) {
		this.pending = pending;
		this.activity = activity;
		this.keyJson = keyJson;
		this.closeOnSuccess = closeOnSuccess;
		this.step = step;
	}

	@Override
	public final Object getValue() {
		StudioActivity studio = activity;
		boolean accepted = true;
		Callback check = (Callback) pending.element;
		// The callback's result is cast to Boolean, so it must return one; a null result would
		// fail when unboxed.
		if (check != null) accepted = (Boolean) check.getValue();
		if (!accepted) {
			String wrong = null;
			JSONObject key = keyJson != null ? keyJson.optJSONObject("key") : null;
			if (key != null) {
				String custom = key.optString("wrong");
				// optString returns an empty string for a missing field, so an absent or empty
				// "wrong" value falls through to the built-in message.
				if (custom != null && custom.length() > 0) {
					wrong = custom;
				}
			}
			if (wrong == null) {
				wrong = "This is not a VoxBolo key - it starts with vb_.";
			}
			studio.showMessage(wrong);
			return Unit.INSTANCE;
		}
		if (closeOnSuccess) {
			studio.finishKeySetup(false);
			return Unit.INSTANCE;
		}
		studio.showSetupStep(step + 1);
		return Unit.INSTANCE;
	}
}
