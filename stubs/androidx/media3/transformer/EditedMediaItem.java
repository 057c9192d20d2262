// Stand-in for Media3's androidx.media3.transformer.EditedMediaItem: a media item with its length,
// frame rate, effects and whether its video is dropped.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;

import java.util.Collections;

public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final long durationUs;
    public final int frameRate;
    public final Effects effects;
    public final boolean removeVideo;

    private EditedMediaItem(Builder builder) {
        this.mediaItem = builder.mediaItem;
        this.durationUs = builder.durationUs;
        this.frameRate = builder.frameRate;
        this.effects = builder.effects;
        this.removeVideo = builder.removeVideo;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private long durationUs;
        private int frameRate;
        private Effects effects = new Effects(Collections.emptyList(), Collections.emptyList());
        private boolean removeVideo;

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        /**
         * Any duration is kept here, zero or negative too; Media3's setDurationUs rejects values
         * that are not above zero.
         */
        public Builder setDurationUs(long durationUs) {
            this.durationUs = durationUs;
            return this;
        }

        /**
         * Any frame rate is kept here as well; Media3's setFrameRate rejects values that are not
         * above zero.
         */
        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setEffects(Effects effects) {
            this.effects = effects;
            return this;
        }

        public Builder setRemoveVideo(boolean removeVideo) {
            this.removeVideo = removeVideo;
            return this;
        }

        public EditedMediaItem build() {
            return new EditedMediaItem(this);
        }
    }
}
