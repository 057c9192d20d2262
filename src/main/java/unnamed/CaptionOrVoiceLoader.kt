/*
 * Carries the state for one of two suspend jobs, chosen by the constructor: the caption colour
 * card load or the voiceover file copy. Each constructor sets variant and nulls the fields of the
 * other job, and invokeSuspend branches on variant. A field is therefore non-null only in its own
 * job. Both jobs do their IO inside withContext and then update the activity.
 */
package unnamed

import android.net.Uri
import android.util.Log
import android.widget.ScrollView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import online.belderio.stickfilm.StudioActivity
import org.json.JSONObject
import java.io.File

// Loads the caption colour card or a voiceover file on the IO dispatcher, then updates the studio.
internal class CaptionOrVoiceLoader {
    /**
     * 0 means the caption card job and 1 the voiceover job; only the constructors set it.
     */
    private val variant: Int
    private val activity: StudioActivity
    private val card: CaptionCard?
    private val cardKeyOrExtension: String?
    private val captionColor: String?
    private val nameRef: Ref.ObjectRef<*>?
    private val uri: Uri?
    private val file: File?
    private val projectsDir: File?
    private val captionView: ScrollView?
    private val callback: Callback?

    constructor(activity: StudioActivity, file: File, nameRef: Ref.ObjectRef<*>, extension: String?, projectsDir: File, uri: Uri) {
        variant = 1
        this.activity = activity
        this.file = file
        this.nameRef = nameRef
        this.cardKeyOrExtension = extension
        this.projectsDir = projectsDir
        this.uri = uri
        card = null
        captionColor = null
        captionView = null
        callback = null
    }

    constructor(activity: StudioActivity, cardKey: String?, captionView: ScrollView, callback: Callback, card: CaptionCard, captionColor: String?) {
        variant = 0
        this.activity = activity
        this.cardKeyOrExtension = cardKey
        this.captionView = captionView
        this.callback = callback
        this.card = card
        this.captionColor = captionColor
        file = null
        nameRef = null
        projectsDir = null
        uri = null
    }

    suspend fun invokeSuspend(): Unit {
        if (variant == 0) {
            try {
                val cardJson = withContext(Dispatchers.IO, CaptionVoiceTask(activity, card, captionColor, null, 0) as suspend CoroutineScope.() -> Any?) as JSONObject?
                activity.captionColourCard = Pair(cardKeyOrExtension, cardJson)
                // The card is stored either way, but the callback runs only if the screen that
                // started the load is still current. This keeps a late result from redrawing a
                // different screen.
                if (activity.screenView === captionView) callback!!.getValue()
            } catch (error: Throwable) {
                // A failure is only logged, and captionColourCard keeps whatever value it had.
                Log.i("SFM", "ui: caption colour card not loaded (" + error.message + ")")
            }
            // Without this return, the caption job would fall into the voiceover path, whose
            // fields are null here.
            return
        }
        val copied = withContext(Dispatchers.IO) {
            // Copies the picked audio into the projects folder; any failure counts as not copied.
            try {
                projectsDir!!.mkdirs()
                activity.contentResolver.openInputStream(uri!!)!!.use { input -> file!!.outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                false
            }
        }
        // Cleared whether or not the copy succeeded, so a failed copy also leaves nothing pending.
        activity.voiceoverLoadJob = null
        if (copied) {
            activity.voiceoverFile = file
            activity.voiceoverName = nameRef!!.element as String?
            // Remember the chosen voice file in the preferences.
            activity.prefs().edit()
                .putString("voice_path", file!!.path)
                .putString("voice_name", nameRef.element as String?)
                .apply()
            Log.i("SFM", "ui: VOICE FILE " + file.length() + " bytes ." + cardKeyOrExtension)
        }
        // On the create screen with no overlay, the screen is rebuilt and gets the error text only
        // when the copy failed. Elsewhere a failure becomes a message and success shows nothing.
        if (activity.overlay == null && activity.mode == "create") {
            activity.screenCallback?.run()
            activity.refreshStudio(if (copied) null else "This voiceover file could not be opened.", copied)
        } else if (!copied) activity.showMessage("This voiceover file could not be opened.")
    }
}
