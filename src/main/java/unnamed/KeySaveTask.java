/*
 * Runs one of two settings actions on the studio activity, chosen by which constructor built the
 * task. Kind 0 stores the trimmed text of keyField in preferences and tries to save the other
 * field as the voice key. It then reopens settings, passing a localized error when that save
 * fails. Kind 1 stores the given key list, shows a toast saying the key was removed or saved, and
 * reopens settings. Both kinds keep the scroll view's current offset, or 0 when there is no scroll
 * view.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class KeySaveTask implements Callback {
    public final int kind;
    public final StudioActivity activity;
    public final EditText keyField;
    public final Object extra;
    public final JSONObject texts;

    public KeySaveTask(StudioActivity activity, EditText keyField, EditText otherField, JSONObject texts) {
        kind = 0;
        this.activity = activity;
        this.keyField = keyField;
        this.extra = otherField;
        this.texts = texts;
    }

    @Override
    public final Object getValue() {
        switch (kind) {
            case 0: {
                EditText voiceField = (EditText) extra;
                // SharedPreferences.apply writes in the background, so the stored key may reach
                // disk after settings has already reopened.
                activity.prefs().edit().putString("gemini_key", StringsKt.trim((CharSequence) keyField.getText().toString()).toString()).apply();
                boolean saved = StudioActivity.saveVoiceKey(voiceField, activity, texts);
                // pendingMessage is cleared before showSettings runs.
                activity.pendingMessage = "";
                String message = !saved ? StudioActivity.localized(texts, "wrong", "This is not a key of the voice service.") : null;
                View view = activity.screenView;
                activity.showSettings(view != null ? view.getScrollY() : 0, message);
                break;
            }
            default: {
                StudioActivity.storeKeys((ArrayList) extra, activity);
                // A field that is empty after trimming is reported as a removal, and any other
                // text as a save.
                String message = StringsKt.trim((CharSequence) keyField.getText().toString()).toString().length() == 0 ? "Key removed." : texts.optString("saved", "Key saved.");
                activity.showMessage(message);
                View view = activity.screenView;
                activity.showSettings(view != null ? view.getScrollY() : 0, null);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public KeySaveTask(StudioActivity activity, EditText keyField, JSONObject texts, ArrayList keys) {
        kind = 1;
        this.activity = activity;
        this.keyField = keyField;
        this.texts = texts;
        this.extra = keys;
    }
}
