/*
 * Wraps another codec factory and passes every call through, while remembering the name of the
 * last encoder and last decoder it created. Both names stay null until the first successful
 * create; when the delegate throws CodecFault, nothing is recorded.
 */
package unnamed;

import android.media.metrics.LogSessionId;

final class RecordingCodecFactory implements VideoCodec.CodecFactory {
    private final VideoCodec.CodecFactory delegate;
    /**
     * primaryName holds the encoder's name and secondaryName the decoder's, each overwritten by
     * every later create.
     */
    private String primaryName;
    private String secondaryName;

    public RecordingCodecFactory(VideoCodec.CodecFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public VideoCodec createEncoder(Format metadata, LogSessionId logSessionId) throws CodecFault {
        VideoCodec codec = this.delegate.createEncoder(metadata, logSessionId);
        this.primaryName = codec.getName();
        return codec;
    }

    @Override
    public boolean isHardwareAccelerated() {
        return this.delegate.isHardwareAccelerated();
    }

    @Override
    public boolean isSoftwareOnly() {
        return this.delegate.isSoftwareOnly();
    }

    @Override
    public VideoCodec createDecoder(Format metadata, LogSessionId logSessionId) throws CodecFault {
        VideoCodec codec = this.delegate.createDecoder(metadata, logSessionId);
        this.secondaryName = codec.getName();
        return codec;
    }

    public String getPrimaryName() {
        return this.primaryName;
    }

    public String getSecondaryName() {
        return this.secondaryName;
    }
}
