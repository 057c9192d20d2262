// Stand-in for the phone's MediaPlayer under Robolectric (robolectric.properties): Robolectric's player plays what it
// is told the length of; a local file's length is read by ffprobe (FfmpegRetriever), as the phone's player reads it.
package stub;

import android.media.MediaPlayer;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class FfmpegPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        final String millis = FfmpegRetriever.millis(path);
        if (millis != null) addMediaInfo(DataSource.toDataSource(path), new MediaInfo(Integer.parseInt(millis), 0));
        super.setDataSource(path);
    }
}
