// Stand-in for Media3's ExoAssetLoaderBaseRenderer: the state its renderers share (the sample
// consumer they feed, their decoder, end of stream and stream offset) and the steps they override.
package unnamed;

public abstract class BaseRenderer {
    /** Stand-in for Media3's SampleConsumer: hands out an input buffer and takes it back filled. */
    public interface SampleConsumer {
        PacketRef getInputBuffer();

        boolean queueInputBuffer();
    }

    public final int trackType;
    protected final MediaClock mediaClock;
    protected final AssetEvents.Dispatcher assetLoaderListener;
    protected SampleConsumer sampleConsumer;
    protected VideoCodec decoder;
    protected boolean streamEnded;
    protected long streamOffsetUs;

    protected BaseRenderer(int trackType, MediaClock mediaClock, AssetEvents.Dispatcher assetLoaderListener) {
        this.trackType = trackType;
        this.mediaClock = mediaClock;
        this.assetLoaderListener = assetLoaderListener;
    }

    public abstract String getName();

    public abstract boolean feedAudioBuffer();

    public abstract void onInputFormatChanged(Format format);

    public abstract boolean shouldDropBuffer(PacketRef buffer);

    public abstract boolean supportsFormat(Format format);
}
