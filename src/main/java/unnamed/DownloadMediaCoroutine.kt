/*
 * Two polling steps that query a page through ClipActivity and store the found element object in
 * target.element, returning whether one was found. The payload must be a List for run and a
 * Ref.IntRef for runMenu; any other type throws ClassCastException at the cast.
 */
package unnamed

import kotlinx.coroutines.delay
import online.belderio.stickfilm.ClipActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

class DownloadMediaCoroutine(private val target: Ref.ObjectRef<JSONObject?>, private val activity: ClipActivity, private val payload: Any) {
    suspend fun run(): Boolean {
        // An object counts only when its "clear" flag is true; otherwise the result stays null.
        target.element = activity.evaluateObject("__sfm.video(${JSONArray(payload as List<*>)})")?.takeIf { it.optBoolean("clear") }
        if (target.element == null) {
            // On a miss the page is scrolled back to the top before the next attempt.
            activity.evaluateScript("__sfm.scroll(0)")
        }
        return target.element != null
    }

    suspend fun runMenu(): Boolean {
        val attempts = payload as Ref.IntRef
        // The labeled element must also not be "off"; a menu item with the matching text is the
        // fallback.
        target.element = activity.findElement("[aria-label=\"Download media\"]", "")
            ?.takeIf { it.optBoolean("clear") && !it.optBoolean("off") }
            ?: activity.findElement("[role=menuitem]", "Download media")?.takeIf { it.optBoolean("clear") }
        // After repeated misses, open the overflow menu so the download entry can appear.
        if (target.element == null && ++attempts.element > 4) {
            val moreOptions = activity.findElement("button[aria-label=\"More options\"]", "")?.takeIf { it.optBoolean("clear") }
            if (moreOptions != null) {
                activity.clickElement(moreOptions)
                // This gives the menu 700 ms to open, while the step still returns false.
                delay(700L)
            }
        }
        return target.element != null
    }
}
