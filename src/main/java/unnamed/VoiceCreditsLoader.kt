/*
 * Runs a voice credits request (StudioExportTask variant 2) on the IO dispatcher and records the result or the error text. After
 * each finished run exactly one of voiceCredits and voiceCreditsError is set; a cancelled run changes neither.
 */
package unnamed

import android.util.Log
import android.widget.ScrollView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity
import org.json.JSONObject

// Fetches the voice-credit summary and re-renders the screen if it is still shown.
internal class VoiceCreditsLoader(private val activity: StudioActivity, private val view: ScrollView?, private val voiceConfig: JSONObject, private val voiceKey: String) {
    suspend fun invokeSuspend(): Unit {
        try {
            activity.voiceCredits = withContext(Dispatchers.IO, StudioExportTask(voiceConfig, voiceKey, null, 2) as suspend CoroutineScope.() -> Any?) as Pair<*, *>?
            activity.voiceCreditsError = null
            Log.i("SFM", "ui: VOICE CREDITS " + (activity.voiceCredits?.first as Long?))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            activity.voiceCredits = null
            activity.voiceCreditsError = error.message
            Log.i("SFM", "ui: VOICE KEY NOT ACCEPTED " + error.message)
        }
        // Redraws only if the requesting view is still the screen and no overlay is up, keeping
        // its scroll offset.
        if (activity.screenView === view && activity.overlay == null) { activity.screenCallback?.run(); activity.renderScreen((view?.scrollY ?: 0), null) }
    }
}
