/*
 * The studio's loaders, run as withContext blocks: variant 0 checks for an app update (true when the
 * server answered; AppState.availableUpdate is the update it offers, or null), 2 and 9 load the
 * account (2 before the film's own check, so a failure there gives null), 8 the Unlimited status,
 * 10 the film settings, 11 and 12 the studio data. Each is one op of the studio server.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import online.belderio.stickfilm.StudioActivity
import org.json.JSONObject
import java.util.Locale

class ActivityLoaderAction(
    private val activity: StudioActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val variant: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (variant) {
        0 -> try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val args = JSONObject().put("version", info.versionName).put("code", info.longVersionCode)
            val update = request("update", args, 30000) as? JSONObject
            AppState.availableUpdate = if (update == null || update.optString("version").isEmpty()) null
            else UpdateInfo(update.getString("version"), update.optLong("behind"), update.getString("url"), update.optLong("size"), update.optString("hash"))
            AppState.notifyListeners()
            true
        } catch (e: Exception) {
            false
        }
        2 -> try {
            request("account", JSONObject(), 30000)
        } catch (e: Exception) {
            null
        }
        9 -> request("account", JSONObject(), 30000)
        8 -> request("unlimited", JSONObject(), 30000)
        10 -> request("settings", activity.currentSettings(), 30000)
        else -> request("studio", JSONObject().put("lang", Locale.getDefault().language), 30000)
    }

    private fun request(op: String, args: JSONObject, timeout: Int): JSONObject? =
        StudioUtil.postStudioRequest(activity, "free", op, args, timeout) as? JSONObject
}
