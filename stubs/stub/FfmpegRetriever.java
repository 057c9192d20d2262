// Stand-in for the phone's MediaMetadataRetriever under Robolectric (robolectric.properties): a local file's length,
// width and height are read by ffprobe and a frame is decoded by ffmpeg, as the phone's retriever gives them.
package stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class FfmpegRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        final String given = super.extractMetadata(key);
        if (given != null || path == null) return given;
        if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) return millis(path);
        final String side = key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "width"
            : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "height" : null;
        // Only duration, width and height come from the file; other keys stay null unless
        // Robolectric was given them, unlike the phone's retriever.
        if (side == null) return null;
        final String value = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=" + side, "-of", "csv=p=0", path);
        return value.isEmpty() ? null : value;
    }

    /**
     * option is ignored and ffmpeg seeks to timeUs, whereas the phone's retriever uses option to
     * pick a sync frame or the closest frame.
     */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        final Bitmap given = super.getFrameAtTime(timeUs, option);
        if (given != null || path == null) return given;
        final byte[] png = bytes("ffmpeg", "-v", "error", "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6), "-i", path,
            "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** A file's length in milliseconds, or null where ffprobe finds none. */
    static String millis(String path) {
        final String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        return seconds.isEmpty() ? null : String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
    }

    static String run(String... command) {
        return new String(bytes(command)).trim();
    }

    static byte[] bytes(String... command) {
        try {
            final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(command[0] + " failed", e);
        }
    }
}
