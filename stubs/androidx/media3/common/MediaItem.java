// Stand-in for Media3's androidx.media3.common.MediaItem: a media file by URI, with the display time
// of a still image.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;
    public final long imageDurationMs;

    private MediaItem(Uri uri, long imageDurationMs) {
        this.uri = uri;
        this.imageDurationMs = imageDurationMs;
    }

    public static MediaItem fromUri(Uri uri) {
        // fromUri leaves the image display time at 0 here; Media3 leaves it unset (C.TIME_UNSET).
        return new MediaItem(uri, 0);
    }

    public static final class Builder {
        private Uri uri;
        private long imageDurationMs;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setImageDurationMs(long imageDurationMs) {
            this.imageDurationMs = imageDurationMs;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, imageDurationMs);
        }
    }
}
