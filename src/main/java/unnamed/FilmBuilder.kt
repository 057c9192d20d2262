/*
 * Runs one film job from start to finish on the caller's coroutine scope. It checks the free
 * allowance and rebuilds the working directory. It then gets a voiceover, either by copying a
 * given file or by generating one, retunes it if needed, and fetches a recipe of shots. For
 * non-toon recipes it loops over picture making and storyboard review until the storyboard is
 * accepted, then makes clips for shots marked "clip" and renders film.mp4. The activity holds the
 * shared state (dir, stages, stageIndex, freeFilmsLeft), which is updated in place as the job moves on.
 * Cancellation is rethrown, licence refusals lead to sign-in, other failures show a stopped
 * message, and the work service is stopped in every case.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity
import online.belderio.stickfilm.WorkService
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Arrays
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.abs

internal suspend fun CoroutineScope.buildFilm(
    activity: StudioActivity,
    voiceover: File?,
    manifest: JSONObject?,
    isAiVoice: Boolean,
    listenStage: Int,
    voiceId: String,
    geminiKey: String
) {
    // filmId stays 0 until the recipe arrives, so a failure before that point sends no failure
    // report, because the last catch requires filmId > 0.
    var filmId = 0
    try {
        val account = withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 9)) as JSONObject?
        if (account != null) {
            activity.applyAccount(account)
            val left = activity.freeFilmsLeft
            // Only an explicit zero stops the job, and a null allowance lets it continue. The
            // thrown message reaches the generic Throwable handler and is shown through
            // showStopped.
            if (left != null && left == 0) {
                val perDay = activity.dailyFreeFilms
                throw RuntimeException(
                    "You have made your " + perDay +
                        " free films for today. Come back tomorrow for " + perDay +
                        " more, or invite friends for bonus films (Accounts)."
                )
            }
        }
        // Wiping and recreating dir before anything is written keeps pictures, clips, plan or film
        // files from an earlier job out of this one.
        activity.dir.deleteRecursively()
        activity.dir.mkdirs()

        var voice: File
        if (voiceover != null) {
            val extension = voiceover.extension
            // An input with no extension, such as "recording", is saved as voiceover.mp3, while
            // "take.wav" becomes voiceover.wav.
            voice = File(activity.dir, "voiceover." + extension.ifEmpty { "mp3" })
            withContext(Dispatchers.IO, StudioExportTask(voiceover, voice, null, 6) as suspend CoroutineScope.() -> Any?)
        } else {
            voice = withContext(Dispatchers.IO, VoiceoverMaker(activity, voiceId, manifest, null, 1) as suspend CoroutineScope.() -> Any?) as File
        }

        // The first non-null of the fetched settings, the manifest and the activity's current
        // settings is used.
        val settings = (withContext(Dispatchers.IO, ActivityLoaderAction(activity, null, 10)) as JSONObject?)
            ?: manifest
            ?: activity.currentSettings()
        var effect = activity.voiceEffect(settings)
        if (effect != null) {
            // Only retune the voice when pitch or speed really differ from normal.
            if (!(abs(effect.optDouble("pitch", 1.0) - 1.0) > 0.01) &&
                !(abs(effect.optDouble("speed", 1.0) - 1.0) > 0.01)
            ) {
                // With pitch 1.005 and speed 1.0, both differences are at most 0.01, so the effect
                // is dropped. A pitch of 1.02 would keep it and trigger retuning.
                effect = null
            }
            if (effect != null) {
                activity.setProgress(-1, "Getting your voice ready...")
                // A null result from retuning keeps the original voice and does not stop the job.
                val tuned = withContext(Dispatchers.Default, VoiceoverMaker(activity, voice, effect, null, 0) as suspend CoroutineScope.() -> Any?) as File?
                if (tuned != null) {
                    voice = tuned
                }
            }
        }

        val recipe = withContext(Dispatchers.Default, FilmPlanner(activity, voice, listenStage, geminiKey, null) as suspend CoroutineScope.() -> Any?) as FilmRecipe
        // A missing or negative "free_left" becomes null, so the stored allowance is only
        // overwritten by a real count: -1 leaves it as it is, and 3 sets it to 3.
        val freeLeft = recipe.info.optInt("free_left", -1).takeIf { it >= 0 }
        if (freeLeft != null) {
            activity.freeFilmsLeft = freeLeft
        }
        filmId = recipe.info.optInt("film_id", 0)
        val shots = recipe.shots
        val engineNote = if (recipe.engine.length > 0) ", engine " + recipe.engine else ""
        Log.i(
            "SFM",
            "ui: RECIPE " + shots.size + " shots, " + recipe.captions.length() +
                " captions, world " + recipe.world + engineNote
        )
        // plan.json holds only each shot's prompt, in shot order.
        val plan = File(activity.dir, "plan.json")
        val array = JSONArray()
        for (shot in recipe.shots) {
            array.put(JSONObject().put("prompt", shot.prompt))
        }
        plan.writeText(array.toString())
        withContext(Dispatchers.IO, StudioExportTask(activity, recipe, null, 4) as suspend CoroutineScope.() -> Any?)

        val dress = recipe.info.optJSONObject("dress")
        if (dress != null) {
            val sheet = dress.optString("sheet").ifEmpty { "-" }
            val styleRef = dress.optString("style_ref").ifEmpty { "-" }
            Log.i("SFM", "ui: DRESS sheet $sheet, style picture $styleRef")
        }
        val toon = recipe.engine == "toon"
        var pictures: List<File> = emptyList()
        // clipShots holds zero-based shot indices. Clip files are named from index + 1, so index 0
        // maps to clips/clip_001.mp4.
        val clipShots = shots.indices.filter { shots[it].data.has("clip") }
        val clipsInfo = recipe.info.optJSONObject("clips")
        val clipNote = if (clipsInfo != null && clipShots.isNotEmpty()) {
            "The first " + clipShots.size + " " +
                (if (clipShots.size == 1) "picture becomes a clip" else "pictures become clips") +
                " on Google Flow after this: " + clipsInfo.optInt("cost") +
                " credits of your Google account for each one."
        } else {
            ""
        }
        if (clipShots.isNotEmpty()) {
            val size = clipShots.size
            val written = recipe.info.optJSONObject("clips")?.optInt("written")
            Log.i("SFM", "ui: CLIPS $size planned, $written written by Gemini")
        }
        // Steps that don't apply are left out. For example, a toon recipe with no clips and
        // isAiVoice false gives three steps: listen, plan and draw.
        activity.stages = listOfNotNull(
            if (isAiVoice) "Make your voiceover" else null,
            "Listen to your voiceover",
            "Plan your film",
            if (toon) null else "Make the pictures",
            if (clipShots.isNotEmpty()) "Make the clips" else null,
            if (toon) "Draw the film" else "Make the film"
        )
        activity.stageIndex = listenStage + 2
        activity.runOnUiThread(UiRunnable(24, activity))

        if (!toon) {
            // Remake the pictures until the storyboard is accepted.
            while (true) {
                // The previous round's pictures are passed back in each time, starting from an
                // empty list.
                @Suppress("UNCHECKED_CAST")
                pictures = activity.makePictures(
                    shots.size,
                    recipe.settings.optString("aspect", "landscape"),
                    pictures
                ) as List<File>
                // With no pictures and no clips there is nothing to review, so the loop ends
                // without showing a storyboard.
                if (pictures.isEmpty() && clipShots.isEmpty()) {
                    Log.i("SFM", "ui: STORYBOARD skipped, " + shots.size + " pictures came")
                    break
                }
                val text = listOf(recipe.note, clipNote).filter { it.length > 0 }.joinToString("\n\n")
                if (activity.reviewStoryboard(shots, pictures, text, clipShots.toSet()) as Boolean) {
                    break
                }
                // A rejected storyboard deletes the clip file of every clip shot, so no clip from
                // the rejected round is left in dir.
                for (index in clipShots) {
                    File(activity.dir, String.format("clips/clip_%03d.mp4", index + 1)).delete()
                }
                activity.showWorking("Making your film")
            }
        }

        if (clipShots.isNotEmpty()) {
            activity.makeClips(recipe, clipShots)
        }
        // After clips, the step moves to the last entry (draw or make the film) whatever listenStage
        // was.
        activity.stageIndex = activity.stages.lastIndex
        // Width and height default to 16 and 9 when the settings lack "w" or "h", giving a 16:9
        // shape for the drawing view and the final showFilm call.
        val width = recipe.settings.optInt("w", 16)
        val height = recipe.settings.optInt("h", 9)
        if (toon) {
            val detail = if (recipe.note.length > 0) "\n\n" + recipe.note else ""
            activity.showWorking("Drawing your film", "Keep the app open while it draws." + detail, width to height)
        } else {
            activity.showWorking("Putting your film together")
        }
        val film = File(activity.dir, "film.mp4")
        // This inner finally runs before the outer catches, so the listener and key are cleared
        // even when rendering fails or is cancelled.
        try {
            withContext(Dispatchers.IO, CaptionVoiceTask(activity, recipe, geminiKey, null, 4) as suspend CoroutineScope.() -> Any?)
            FilmHelpers.writeJobFile(activity.dir, recipe, voice.name)
            if (toon) {
                DrawHooks.listener = DrawListener(1, activity)
            }
            suspendCoroutineUninterceptedOrReturn<Any?> { FilmHelpers.renderFilm(activity, activity.dir, film, RenderProgress(activity, toon), it) }
        } finally {
            // Drop the draw listener and wipe the session key whatever happened.
            DrawHooks.listener = null
            SessionKey.bytes?.let { Arrays.fill(it, 0, it.size, 0.toByte()) }
            SessionKey.bytes = null
        }

        Log.i("SFM", "ui: FILM READY " + film.length() + " bytes")
        // Duration metadata is in milliseconds, so 12500 gives 12.5 seconds. Missing or
        // non-numeric metadata gives 0.0.
        var seconds = 0.0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(film.path)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toDoubleOrNull() ?: 0.0
            seconds = duration / 1000.0
        } catch (e: Exception) {
            // An unreadable length is reported as 0 seconds.
        } finally {
            retriever.release()
        }
        // The made film is reported with filmId and its length before the thumbnail is produced
        // and the film is shown.
        activity.reportFilmMade(filmId, seconds)
        val thumb = withContext(Dispatchers.IO, StudioExportTask(activity, film, null, 5) as suspend CoroutineScope.() -> Any?) as File?
        activity.showFilm(
            film,
            recipe.settings.optInt("w", 16),
            recipe.settings.optInt("h", 9),
            if (!toon && clipShots.isNotEmpty()) "" else recipe.note,
            thumb
        )
        if (!activity.isShown()) {
            WorkService.showNotice(activity.applicationContext, "Your film is ready. Tap to open it.")
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown untouched, so the coroutine ends as cancelled and never shows a
        // stopped message or sends a failure report.
        throw e
    } catch (e: LicenceException) {
        // The isActive guard skips all UI work when the scope is already cancelled.
        if (isActive) {
            Log.i("SFM", "ui: LICENCE REFUSED " + e.message)
            // Removing the stored "licence" preference means the next attempt needs a fresh
            // sign-in.
            activity.prefs().edit().remove("licence").apply()
            activity.showSignIn(e.message)
            if (!activity.isShown()) {
                WorkService.showNotice(activity.applicationContext, "The film stopped: sign in again.")
            }
        }
    } catch (t: Throwable) {
        if (isActive) {
            Log.e("SFM", "ui stopped", t)
            val msg = t.message ?: t.toString()
            if (filmId > 0) {
                // The failure report runs on its own thread, so the handler does not wait for it
                // before showing the stopped message.
                Thread(EventReport(activity, "film_failed", filmId, 0.0, msg)).start()
            }
            activity.showStopped(msg)
            if (!activity.isShown()) {
                WorkService.showNotice(activity.applicationContext, "The film stopped. " + msg)
            }
        }
    } finally {
        // The service is stopped on success, failure and cancellation alike.
        WorkService.stop(activity.applicationContext)
    }
}
