/*
 * Checks for an update on the IO dispatcher and, only when showResult is set, turns the outcome
 * into a message for the activity.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity

/**
 * Checks for new updates.
 *
 * [run] checks for updates and, if [showResult] is set, reports the result to the user.
 */
class UpdateCheckTask(
    private val showResult: Boolean,
    private val activity: StudioActivity,
) {
    suspend fun run() {
        // The check always runs; showResult only decides whether a message follows, and with no
        // try here any exception propagates to the caller.
        val found = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 0) as suspend CoroutineScope.() -> Any?) as Boolean
        if (showResult) {
            val msg = if (!found) {
                "The update could not be checked. Check the internet and try again."
            } else {
                // Read after the check finishes, so found true with a null update yields "You have
                // the newest version."
                val update = AppState.availableUpdate
                if (update != null) "Version ${update.versionName} is ready." else "You have the newest version."
            }
            activity.showMessage(msg)
        }
    }
}
