/*
 * Fetches the studio data on the IO dispatcher, stores it on the activity and only then runs
 * onDone; the two variants differ in how failures are shown and whether the loading flag is reset.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity

import org.json.JSONObject

/**
 * Loads the studio data into [StudioActivity.studioData] and then runs [onDone].
 */
class StudioDataLoader(
    private val activity: StudioActivity,
    private val onDone: StudioAction,
) {
    /** Loads the data and shows the error message to the user if it fails. */
    suspend fun loadShowingErrors() {
        try {
            // ActivityLoaderAction is passed as the block of withContext, so its work runs off the
            // caller's thread and the caller resumes with its result.
            val result = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 11) as suspend CoroutineScope.() -> Any?)
            // A null result is stored as null; any other non-JSONObject result throws
            // ClassCastException, which the catch below reports.
            activity.studioData = result as JSONObject?
            onDone.getValue()
        } catch (e: Exception) {
            // This also catches exceptions thrown by onDone, so a failure in the callback is shown
            // as a message too.
            activity.showMessage(e.message ?: "Check the internet and try again.")
        }
    }

    /** Loads the data silently and always clears the loading flag afterwards. */
    suspend fun loadQuietly() {
        try {
            val result = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 12) as suspend CoroutineScope.() -> Any?)
            activity.studioData = result as JSONObject?
            onDone.getValue()
        } catch (e: Exception) {
            // Failures are ignored here.
        } finally {
            // Runs on success, failure and cancellation alike, so isLoading is never left true by
            // this call.
            activity.isLoading = false
        }
    }
}
