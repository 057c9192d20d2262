// Stand-in for Media3's androidx.media3.transformer.VideoEncoderSettings: the video bitrate.
package androidx.media3.transformer;

public final class VideoEncoderSettings {
    public final int bitrate;

    private VideoEncoderSettings(int bitrate) {
        this.bitrate = bitrate;
    }

    public static final class Builder {
        /**
         * The bitrate is 0 when unset here; Media3 uses NO_VALUE (-1).
         */
        private int bitrate;

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public VideoEncoderSettings build() {
            return new VideoEncoderSettings(bitrate);
        }
    }
}
