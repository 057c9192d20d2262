/*
 * Requests a checkout quote on the IO dispatcher, then opens its url in an external viewer and
 * marks the studio as waiting for a purchase.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity
import org.json.JSONObject

class PurchaseFlow(private val studio: StudioActivity, private val productId: String, private val continuePurchase: Boolean) {
    suspend fun run() {
        try {
            // A result that is not a JSONObject throws here, and the catch below handles it.
            val quote = withContext(Dispatchers.IO) { requestCheckout(productId, studio, continuePurchase) } as JSONObject
            Log.i("SFM", "ui: BUY $productId ${quote.optString("method")}")
            studio.awaitingPurchase = true
            // A missing "url" throws before any activity is started, although the flag is already
            // set.
            studio.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(quote.getString("url"))))
        } catch (exception: Exception) {
            // Every failure shows its own message, or the fallback text when it has none.
            studio.showMessage(exception.message ?: "Check the internet and try again.")
        }
    }
}

/** Asks the studio server for a checkout of the product; the answer names the payment method and its page url. */
fun requestCheckout(productId: String, studio: StudioActivity, continuePurchase: Boolean): Any =
    StudioUtil.postStudioRequest(studio, "free", "checkout", JSONObject().put("product", productId).put("continue", continuePurchase), 30000)
