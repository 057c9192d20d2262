// Stand-in for Media3's androidx.media3.transformer.Transformer (a renderer): exports a Composition
// to an MP4 file through ffmpeg (a process) and tells its listeners, on the thread that built it,
// when it is done.
package androidx.media3.transformer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.media3.common.Effect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import unnamed.CanvasLayer;

public final class Transformer {
    public static final int PROGRESS_STATE_NOT_STARTED = 0;
    public static final int PROGRESS_STATE_AVAILABLE = 2;

    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }

    private final Context context;
    private final int videoBitrate;
    private final List<Listener> listeners;
    private final Handler handler;
    private volatile int progress = -1;
    private volatile boolean cancelled;

    private Transformer(Builder builder) {
        this.context = builder.context;
        this.videoBitrate = builder.videoBitrate;
        this.listeners = builder.listeners;
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public static final class Builder {
        private final Context context;
        private int videoBitrate;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEncoderFactory(DefaultEncoderFactory encoderFactory) {
            this.videoBitrate = encoderFactory.videoBitrate;
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            return new Transformer(this);
        }
    }

    /**
     * A second start during a running export is not refused here; Media3's start throws
     * IllegalStateException in that case.
     */
    public void start(Composition composition, String path) {
        progress = 0;
        new Thread(() -> {
            try {
                ExportResult result = export(composition, new File(path));
                progress = -1;
                handler.post(() -> {
                    for (Listener listener : listeners) listener.onCompleted(composition, result);
                });
            } catch (Exception e) {
                progress = -1;
                ExportException error = new ExportException(String.valueOf(e.getMessage()), e);
                handler.post(() -> {
                    for (Listener listener : listeners) listener.onError(composition, new ExportResult(0, 0), error);
                });
            }
        }, "transformer").start();
    }

    // Draws every frame of the video item through its effects (the app's CanvasLayer effects) onto a
    // black Bitmap of the size the effects give, and pipes the raw frames, with the audio items mixed,
    // to ffmpeg for the H.264/AAC MP4.
    private ExportResult export(Composition composition, File output) throws Exception {
        EditedMediaItem video = null;
        List<File> audio = new ArrayList<>();
        for (EditedMediaItemSequence sequence : composition.sequences) {
            for (EditedMediaItem item : sequence.editedMediaItems) {
                // Audio is read as a local file from the URI's path, so content or network URIs
                // fail here, unlike in Media3.
                if (!sequence.video) audio.add(new File(item.mediaItem.uri.getPath()));
                else if (video == null) video = item;
            }
        }
        if (video == null) throw new IllegalArgumentException("no video item");
        List<Effect> effects = video.effects.videoEffects;
        Size size = new Size(16, 16);
        // The video item's media is never decoded: frames start from a 16x16 size and hold only
        // what the effects draw, each cast to CanvasLayer, whereas Media3 decodes the media and
        // runs any Effect through OpenGL.
        for (Effect effect : effects) size = effect.toGlShaderProgram(context, false).configure(size.getWidth(), size.getHeight());
        // The length is rounded to whole frames, so 2.5 s at 30 fps gives 75 frames and a 2.5 s
        // cap for ffmpeg.
        int frames = (int) Math.round(video.durationUs * video.frameRate / 1e6);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "rawvideo", "-pix_fmt", "bgra",
                "-s", size.getWidth() + "x" + size.getHeight(), "-r", String.valueOf(video.frameRate), "-i", "-"));
        for (File file : audio) command.addAll(Arrays.asList("-i", file.getPath()));
        command.addAll(Arrays.asList("-map", "0:v"));
        if (audio.size() == 1) {
            command.addAll(Arrays.asList("-map", "1:a"));
        } else if (audio.size() > 1) {
            StringBuilder mix = new StringBuilder();
            for (int i = 1; i <= audio.size(); i++) mix.append('[').append(i).append(":a]");
            command.addAll(Arrays.asList("-filter_complex", mix + "amix=inputs=" + audio.size() + ":duration=longest:normalize=0[a]", "-map", "[a]"));
        }
        if (videoBitrate > 0) command.addAll(Arrays.asList("-b:v", String.valueOf(videoBitrate)));
        command.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-t", String.valueOf(frames / (double) video.frameRate), "-movflags", "+faststart", output.getPath()));
        File log = File.createTempFile("ffmpeg", ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Colour ints (ARGB) written little-endian are B, G, R, A bytes, whatever the host's pixel order.
        int[] colours = new int[size.getWidth() * size.getHeight()];
        ByteBuffer pixels = ByteBuffer.allocate(colours.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        try (OutputStream frameOut = new BufferedOutputStream(process.getOutputStream())) {
            for (int frame = 0; frame < frames && !cancelled; frame++) {
                bitmap.eraseColor(Color.BLACK);
                for (Effect effect : effects) ((CanvasLayer) effect).draw(canvas, frame);
                bitmap.getPixels(colours, 0, size.getWidth(), 0, 0, size.getWidth(), size.getHeight());
                pixels.clear();
                pixels.asIntBuffer().put(colours);
                frameOut.write(pixels.array());
                progress = frame * 100 / frames;
            }
        } finally {
            for (Effect effect : effects) ((CanvasLayer) effect).release();
            bitmap.recycle();
        }
        if (cancelled) process.destroy();
        int exit = process.waitFor();
        String text = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        if (cancelled) throw new CancellationException("export cancelled");
        if (exit != 0) throw new IOException("ffmpeg failed (" + exit + "): " + text.trim());
        return new ExportResult(frames * 1000L / video.frameRate, output.length());
    }

    public int getProgress(ProgressHolder progressHolder) {
        int percent = progress;
        if (percent < 0) return PROGRESS_STATE_NOT_STARTED;
        progressHolder.progress = percent;
        return PROGRESS_STATE_AVAILABLE;
    }

    public void cancel() {
        cancelled = true;
    }
}
