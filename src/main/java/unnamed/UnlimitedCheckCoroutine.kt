/*
 * Runs one of two checks chosen by variant. Variant 0 loads the account on the IO dispatcher, and
 * any other value loads the unlimited status and refreshes the studio. Activity fields are written
 * only after the withContext call returns.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity
import org.json.JSONObject

internal class UnlimitedCheckCoroutine(
    private val activity: StudioActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend(): Unit {
        if (variant == 0) {
            val account = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 2)) as JSONObject?
            if (account != null && account.optInt("id") != 0) {
                // Reached only for a non-null result with a non-zero id, so a null result or id 0
                // keeps the current account.
                activity.account = account
                activity.onAccountLoaded()
            }
        } else {
            try {
                val status = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 8)) as JSONObject?
                activity.applyUnlimitedStatus(status)
                // This check reads unlimited after applyUnlimitedStatus has been given the result,
                // so the message reflects the new status.
                if (activity.unlimited) {
                    activity.showMessage("Unlimited is on. Thank you!")
                }
                // The screen is redrawn only when no overlay is shown, keeping the current scroll
                // position, or 0 when there is no screen view.
                if (activity.overlay == null) {
                    activity.screenCallback?.run()
                    activity.renderScreen((activity.screenView?.scrollY ?: 0), null)
                }
                if (activity.studioData == null) {
                    activity.loadData()
                }
            } catch (e: Exception) {
                // A failed status check leaves the current state as it is.
            }
        }
    }
}
