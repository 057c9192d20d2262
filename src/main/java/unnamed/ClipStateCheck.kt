/*
 * Answers one page-state question on a ClipActivity, chosen by the integer condition; any code
 * outside 0–7 checks for an open menu.
 */
package unnamed

import online.belderio.stickfilm.ClipActivity

class ClipStateCheck(private val activity: ClipActivity, private val condition: Int, private val threshold: Int = 0) {
    suspend fun check(): Boolean = when (condition) {
        // True when the state is missing or its edit flag is not true, so code 7 is its exact
        // opposite.
        0 -> activity.evaluateObject("__sfm.state()")?.optBoolean("edit") != true
        1 -> activity.evaluateNumber("__sfm.credits()").toInt() >= 0
        // Both must hold: no news object and no change-log modal.
        2 -> activity.evaluateObject("__sfm.news()") == null && activity.countElements("flow-change-log-modal", "").toInt() == 0
        // threshold is used only by code 3; its default of 0 passes any positive progress.
        3 -> activity.progress > threshold
        // Needs both flags; a missing state gives false.
        4 -> activity.evaluateObject("__sfm.state()")?.let { it.optBoolean("project") && it.optBoolean("box") } == true
        5 -> activity.countElements("button[role=switch][name=\"return-silent-videos\"]", "").toInt() > 0
        6 -> activity.countElements("[role=radio]", "").toInt() > 0
        7 -> activity.evaluateObject("__sfm.state()")?.optBoolean("edit") == true
        else -> activity.countElements("[role=menu]", "").toInt() > 0
    }
}
