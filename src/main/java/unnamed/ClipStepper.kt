/*
 * One step of the clip flow kept as a suspend block; run performs it and yields its result.
 */
package unnamed

class ClipStepper(private val step: suspend () -> Any?) {
    suspend fun run(): Any? = step()
}
