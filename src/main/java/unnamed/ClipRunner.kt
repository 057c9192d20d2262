/*
 * Variant 0 runs a ClipActivity's clip loop, showing failures through showError but rethrowing
 * cancellation, and any other variant returns the result of a ClipStepper's run.
 */
package unnamed

import android.util.Log
import online.belderio.stickfilm.ClipActivity
import java.util.concurrent.CancellationException

internal class ClipRunner(private val variant: Int, private val target: Any) {
    suspend fun invokeSuspend(): Any? {
        if (variant == 0) {
            val activity = target as ClipActivity
            try { activity.runClips() } catch (t: CancellationException) { throw t } catch (error: Throwable) { Log.e("SFM", "clips stopped", error); activity.showError(error.message ?: error.toString()) }
            return Unit
        }
        val stepper = target as ClipStepper
        return stepper.run()
    }
}
