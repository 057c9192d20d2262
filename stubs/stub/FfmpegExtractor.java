// Stand-in for the phone's MediaExtractor decoding under Robolectric (robolectric.properties): Robolectric's extractor serves the tracks it is
// given, so a local file's audio is decoded by ffmpeg into one raw 16-bit PCM track at the file's own rate and
// channel count, and the app's decoding code reads it as it would on a phone.
package stub;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaExtractor.class)
public class FfmpegExtractor extends ShadowMediaExtractor {
    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if ("file".equals(uri.getScheme())) {
            final String path = uri.getPath();
            final String[] probe = FfmpegRetriever.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=sample_rate,channels", "-of", "csv=p=0", path).split(",");
            if (probe.length == 2) {
                final int rate = Integer.parseInt(probe[0].trim());
                final int channels = Integer.parseInt(probe[1].trim());
                final byte[] pcm = FfmpegRetriever.bytes("ffmpeg", "-v", "error", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-");
                final DataSource source = DataSource.toDataSource(context, uri, headers);
                // The file may have changed since it was last opened: its old track goes.
                ReflectionHelpers.<Map<DataSource, ?>>getStaticField(ShadowMediaExtractor.class, "tracksMap").remove(source);
                addTrack(source,
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels), pcm);
            }
        }
        super.setDataSource(context, uri, headers);
    }
}
