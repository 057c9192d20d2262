// Stand-in for the phone's MediaMetadataRetriever under Robolectric (robolectric.properties): a local video file's
// length and size are read by ffprobe and a frame at the asked time is taken by ffmpeg, as the phone's decoder would.
package stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaMetadataRetriever.class)
public class FfmpegRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        final DataSource source = DataSource.toDataSource(path);
        final String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration",
            "-of", "default=nw=1", path).toString(StandardCharsets.UTF_8).trim().split("\n");
        for (String line : probe) {
            final String[] pair = line.split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) continue;
            if (pair[0].equals("width")) addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            if (pair[0].equals("height")) addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            if (pair[0].equals("duration")) addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        final byte[] png = run("ffmpeg", "-v", "error", "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6), "-i", path, "-frames:v", "1",
            "-f", "image2pipe", "-vcodec", "png", "-").toByteArray();
        return png.length > 0 ? BitmapFactory.decodeByteArray(png, 0, png.length) : null;
    }

    private static ByteArrayOutputStream run(String... command) {
        try {
            final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(command[0] + " failed", e);
        }
    }
}
