/*
 * Inspects a ClipActivity page by selector and text after waitForPage. Variant 0 reports whether
 * the option matching promptText exists and its text does not contain "Uploading".
 * Other variants try to attach an ingredient and report whether one is present.
 */
package unnamed

import kotlinx.coroutines.delay
import online.belderio.stickfilm.ClipActivity

internal class IngredientSelector(private val variant: Int, private val activity: ClipActivity, private val promptText: String) {
    suspend fun invokeSuspend(): Any? {
        if (variant == 0) {
            activity.waitForPage()
            // A missing option yields false.
            return activity.findElement("button[role=option]", promptText)?.let { !it.optString("text").contains("Uploading") } ?: false
        }
        activity.waitForPage()
        // Returns early when an ingredient is already shown, so nothing is clicked twice.
        if (activity.countElements("button[aria-label=\"Image ingredient\"], img[alt=\"Ingredient image\"]", "") > 0) return true
        // Use the "Add to prompt" button when it is usable, else pick the option unless one is already selected.
        val addButton = activity.findElement("button", "Add to prompt")
        if (addButton == null || addButton.optBoolean("off") || !addButton.optBoolean("clear")) {
            if (activity.findElement("button[role=option][aria-selected=true]", promptText) == null) {
                val option = activity.findElement("button[role=option]", promptText)
                if (option != null) {
                    activity.clickElement(option)
                    // The 700 ms pause gives the page time to react before the final count.
                    delay(700L)
                }
            }
        } else {
            activity.clickElement(addButton)
            delay(700L)
        }
        // True only if the ingredient selector now matches at least one element.
        return activity.countElements("button[aria-label=\"Image ingredient\"], img[alt=\"Ingredient image\"]", "") > 0
    }
}
