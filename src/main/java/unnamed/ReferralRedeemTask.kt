/*
 * Sends the friend's referral code to the studio server on the IO dispatcher, stores the JSONObject reply on
 * the activity, tells the user about the bonus and runs onDone.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity

import org.json.JSONObject

/**
 * Redeems the referral code.
 *
 * [run] redeems the referral code or reports the error to the user.
 */
class ReferralRedeemTask(
    private val activity: StudioActivity,
    private val bonusFilms: Int,
    private val onDone: StudioAction,
    private val code: String,
) {
    suspend fun run() {
        try {
            // StudioExportTask (a Java suspend lambda) is passed as the block of withContext, so the
            // request runs on the IO dispatcher.
            val result = withContext(Dispatchers.IO, StudioExportTask(activity, code, null, 1) as suspend CoroutineScope.() -> Any?)
            activity.referralResult = result as JSONObject?

            activity.showMessage("Done! Make your first film and your friend gets $bonusFilms bonus films.")
            // The success message is shown before onDone runs; if onDone throws, the catch shows a
            // second, error message. With bonusFilms 3 the first message reads "...your friend
            // gets 3 bonus films."
            onDone.getValue()
        } catch (e: Exception) {
            activity.showMessage(e.message ?: "Check the internet and try again.")
        }
    }
}
