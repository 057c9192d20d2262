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
     * encoderName holds the encoder's name and decoderName the decoder's, each overwritten by
     * every later create.
     */
    private String encoderName;
    private String decoderName;

    public RecordingCodecFactory(VideoCodec.CodecFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public VideoCodec createEncoder(Format format, LogSessionId logSessionId) throws CodecFault {
        VideoCodec codec = this.delegate.createEncoder(format, logSessionId);
        this.encoderName = codec.getName();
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
    public VideoCodec createDecoder(Format format, LogSessionId logSessionId) throws CodecFault {
        VideoCodec codec = this.delegate.createDecoder(format, logSessionId);
        this.decoderName = codec.getName();
        return codec;
    }

    public String getEncoderName() {
        return this.encoderName;
    }

    public String getDecoderName() {
        return this.decoderName;
    }
}
