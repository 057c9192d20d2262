/*
 * Holds the settings for one video export and turns them into a media composition: a fixed-length
 * still image carrying a single video effect, plus optional extra audio sequences. getDuration
 * gives the length in frames, and export converts that to microseconds using frameRate. export
 * picks the effect from overlayProvider, then sourceFactory, then the job itself. It posts the
 * finished composition to an ExportRunnable on the main thread and suspends until that run resumes
 * the coroutine. Any overlay is prepared on a background dispatcher first and released afterward
 * on its own handler.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

class VideoExportJob(val width: Int, val height: Int, val frameRate: Int) {
    val shots: MutableList<ShotItem> = ArrayList()
    val captions: MutableList<CaptionLine> = ArrayList()
    var voiceFile: File? = null
    var captionStyle: String = "simple"
    var engine: String = ""
    var captionSheet: JSONObject? = null
    var sourceFactory: ((Context) -> CanvasLayer)? = null
    var durationOverride: Int = 0
    var sfxWriter: ((Context, File) -> Unit)? = null
    var overlayProvider: ((Context) -> ToonPage)? = null
    /**
     * A positive durationOverride wins; otherwise the last shot's end frame is used, and an empty
     * shots list gives 0.
     */
    fun getDuration(): Int = if (durationOverride > 0) durationOverride else shots.lastOrNull()?.endFrame ?: 0

    /**
     * Renders a still black image carrying the video effect, plus optional audio-only tracks,
     * into [output]. Suspends until the export started on the main thread completes.
     */
    @Throws(IOException::class)
    suspend fun export(context: Context, output: File, progress: FilmProgressListener?) {
        // Frames to microseconds, e.g. 90 frames at 30 fps gives 90 * 1,000,000 / 30 = 3,000,000
        // µs.
        val durationUs = getDuration() * 1000_000L / frameRate
        val baseImage = File(context.cacheDir, "clock.png")
        // The 16x16 opaque black PNG is written only when missing, so later exports reuse the
        // cached file.
        if (!baseImage.isFile) {
            val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(0xff000000.toInt())
            FileOutputStream(baseImage).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val overlay = overlayProvider?.invoke(context)
        try {
            if (overlay != null) {
                withContext(Dispatchers.Default) { overlay.prepare() }
            }
            val factory = sourceFactory
            // Precedence matters: an overlay is used even when sourceFactory is set, and
            // LayerRenderer is only the fallback.
            val effect: Effect = when {
                overlay != null -> ToonFrameEffect(overlay, frameRate)
                factory != null -> SourceRenderer(this, factory(context))
                else -> LayerRenderer(this)
            }
            val image = MediaItem.Builder().setUri(Uri.fromFile(baseImage)).setImageDurationMs(durationUs / 1_000L).build()
            val video = EditedMediaItem.Builder(image).setDurationUs(durationUs).setFrameRate(frameRate)
                .setEffects(Effects(ImmutableList.of<Any>(), ImmutableList.of(effect))).build()
            val sequences = ArrayList<EditedMediaItemSequence>()
            sequences.add(EditedMediaItemSequence.withVideoFrom(listOf(video)))
            val audioFile = voiceFile
            if (audioFile != null) {
                // Audio-only track: the file's video is dropped.
                val audio = EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(audioFile))).setRemoveVideo(true).build()
                sequences.add(EditedMediaItemSequence.withAudioFrom(listOf(audio)))
            }
            val writeSfx = sfxWriter
            if (writeSfx != null) {
                // The file name is fixed, so each export overwrites the previous sound-effect file
                // before adding it as its own sequence.
                val sfxFile = File(context.cacheDir, "engine_sfx.wav")
                writeSfx(context, sfxFile)
                val sfx = MediaItem.fromUri(Uri.fromFile(sfxFile))
                sequences.add(EditedMediaItemSequence.withAudioFrom(listOf(EditedMediaItem.Builder(sfx).build())))
            }
            val composition = Composition.Builder(sequences).build()
            // Multiplying as Long avoids Int overflow before scaling, e.g. 1080 * 1920 * 30 * 0.16
            // = 9,953,280.
            val bitrate = (width.toLong() * height.toLong() * frameRate.toLong() * 0.16).toInt()
            output.parentFile?.mkdirs()
            val handler = Handler(Looper.getMainLooper())
            // The coroutine stays suspended until the continuation handed to ExportRunnable is
            // resumed.
            suspendCancellableCoroutine<Unit> { continuation ->
                handler.post(ExportRunnable(context, bitrate, composition, output, handler, continuation, progress))
            }
        } finally {
            // This runs on success, failure or cancellation; the flag is set before release is
            // queued on the overlay's handler.
            if (overlay != null) {
                overlay.released = true
                overlay.handler.post { overlay.release() }
            }
        }
    }
}
