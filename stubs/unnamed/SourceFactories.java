// Stand-in for Media3's MediaSource.Factory.UNSUPPORTED: the shared default factory, which builds no source.
package unnamed;

public final class SourceFactories implements MediaSource.Factory {
    public static final SourceFactories DEFAULT = new SourceFactories();

    @Override
    public MediaSource.Factory setDrmProvider(DrmProvider drmProvider) {
        return this;
    }

    @Override
    public MediaSource.Factory setStreamKeys(StreamKeyList streamKeys) {
        return this;
    }

    @Override
    public MediaSource createMediaSource(androidx.media3.common.MediaItem mediaItem) {
        throw new UnsupportedOperationException("No media source factory is set");
    }
}
