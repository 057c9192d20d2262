// Stand-in for Media3's Format: the description of a media stream (codecs and extractors are configured with it).
package unnamed;

public class Format {
    // Appended for SampleWriter and AssetLoaderAudioRenderer: Format's sample and container MIME
    // types, PCM encoding (-1 = none) and subsample offset (Long.MAX_VALUE = samples hold their own
    // times), set through a Builder.
    public final String mimeType;
    public final String containerMimeType;
    public final int pcmEncoding;
    public final long subsampleOffsetUs;

    private Format(Builder builder) {
        this.mimeType = builder.sampleMimeType;
        this.containerMimeType = builder.containerMimeType;
        this.pcmEncoding = builder.pcmEncoding;
        this.subsampleOffsetUs = builder.subsampleOffsetUs;
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.sampleMimeType = mimeType;
        builder.containerMimeType = containerMimeType;
        builder.pcmEncoding = pcmEncoding;
        builder.subsampleOffsetUs = subsampleOffsetUs;
        return builder;
    }

    public static final class Builder {
        private String sampleMimeType;
        private String containerMimeType;
        private int pcmEncoding = -1;
        private long subsampleOffsetUs = Long.MAX_VALUE;

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setContainerMimeType(String containerMimeType) {
            this.containerMimeType = containerMimeType;
            return this;
        }

        public Builder setSubsampleOffsetUs(long subsampleOffsetUs) {
            this.subsampleOffsetUs = subsampleOffsetUs;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
