// Stand-in for Media3's androidx.media3.transformer.DefaultEncoderFactory: carries the requested
// video bitrate to the Transformer stand-in.
package androidx.media3.transformer;

import android.content.Context;

public final class DefaultEncoderFactory {
    final int videoBitrate;

    private DefaultEncoderFactory(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public static final class Builder {
        private int videoBitrate;

        public Builder(Context context) {
        }

        /**
         * Keeps only the bitrate and drops the other encoder settings that Media3 applies.
         */
        public Builder setRequestedVideoEncoderSettings(VideoEncoderSettings settings) {
            this.videoBitrate = settings.bitrate;
            return this;
        }

        public DefaultEncoderFactory build() {
            return new DefaultEncoderFactory(videoBitrate);
        }
    }
}
