/*
 * Started on the main thread: exports the composition to output with a Transformer at the given
 * video bitrate, reports its progress every 500 ms, and resumes the waiting export with the
 * outcome.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Drives a Media3 Transformer export from the handler's thread by posting itself again and again.
 * The first run builds the Transformer with the requested video bitrate, hooks cancellation and
 * starts writing to output. Later runs only poll progress. The listener callbacks set done, which
 * ends the polling loop, and they resume the suspended caller with success or the ExportException.
 */
public final class ExportRunnable implements Runnable, Transformer.Listener {
    public final Context context;
    public final int bitrate;
    public final Composition composition;
    public final File output;
    public final Handler handler;
    public final CancellableContinuation continuation;
    public final FilmProgressListener progress;
    private final ProgressHolder holder = new ProgressHolder();
    /**
     * Null only before the first run, which is how run() tells building and starting apart from
     * polling.
     */
    private Transformer transformer;
    /**
     * Set only by onCompleted or onError; once true, run() stops rescheduling itself.
     */
    private boolean done;

    public ExportRunnable(Context context, int bitrate, Composition composition, File output, Handler handler,
            CancellableContinuation continuation, FilmProgressListener progress) {
        this.context = context;
        this.bitrate = bitrate;
        this.composition = composition;
        this.output = output;
        this.handler = handler;
        this.continuation = continuation;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (transformer == null) {
            transformer = new Transformer.Builder(context)
                    .setEncoderFactory(new DefaultEncoderFactory.Builder(context)
                            .setRequestedVideoEncoderSettings(new VideoEncoderSettings.Builder().setBitrate(bitrate).build())
                            .build())
                    .addListener(this)
                    .build();
            // A cancelled export stops the Transformer on the main thread.
            continuation.invokeOnCancellation(cause -> {
                // The cancellation handler may be called on any thread, so the cancel is handed to
                // the handler rather than done here.
                handler.post(() -> transformer.cancel());
                return Unit.INSTANCE;
            });
            transformer.start(composition, output.getPath());
        } else if (!done && transformer.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE && progress != null) {
            progress.onProgress(holder.progress);
        }
        if (!done) {
            // The first run also schedules itself, so the first progress poll comes 500 ms after
            // the start.
            handler.postDelayed(this, 500L);
        }
    }

    @Override
    public void onCompleted(Composition composition, ExportResult exportResult) {
        done = true;
        if (progress != null) {
            // The last poll may have shown less than 100, so completion reports the full value
            // itself.
            progress.onProgress(100);
        }
        continuation.resumeWith(Unit.INSTANCE);
    }

    @Override
    public void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        done = true;
        // A failure result makes the suspended caller throw the ExportException.
        continuation.resumeWith(ResultKt.createFailure(exportException));
    }
}
