/*
 * Renderer of track type 1 that feeds audio into sampleConsumer. Raw linear PCM is accepted
 * directly. Any other format gets a decoder from factory in onInputFormatChanged, and
 * feedAudioBuffer then copies the decoder's output one buffer at a time into the consumer's input
 * buffers. shouldDropBuffer makes incoming timestamps relative to streamOffsetUs.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.metrics.LogSessionId;

import java.nio.ByteBuffer;
import java.util.Objects;

final class AssetLoaderAudioRenderer extends BaseRenderer {
    /**
     * True while hostBuffer holds a copied sample that the consumer has not yet accepted. A
     * refused queue is then retried on the next call without reading the decoder again.
     */
    private boolean hasPendingBuffer;
    private final VideoCodec.EncoderFactory factory;
    private final LogSessionId sessionId;

    public AssetLoaderAudioRenderer(
            VideoCodec.EncoderFactory encoderFactory,
            MediaClock mediaClock,
            AssetEvents.Dispatcher eventDispatcher,
            LogSessionId sessionId
    ) {
        super(1, mediaClock, eventDispatcher);
        this.factory = encoderFactory;
        this.sessionId = sessionId;
    }

    @Override
    public String getName() {
        return "ExoAssetLoaderAudioRenderer";
    }

    @Override
    public boolean feedAudioBuffer() {
        PacketRef hostBuffer = sampleConsumer.getInputBuffer();
        if (hostBuffer == null) {
            return false;
        }
        if (!hasPendingBuffer) {
            // Once the decoder has ended, an empty buffer flagged as end of stream is queued, and
            // whether it was accepted becomes streamEnded.
            if (decoder.isEnded()) {
                ByteBuffer dataBuffer = hostBuffer.data;
                dataBuffer.getClass();
                dataBuffer.limit(0);
                // flag 4 marks the end of the stream
                hostBuffer.addFlag(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                streamEnded = sampleConsumer.queueInputBuffer();
                return false;
            }
            ByteBuffer decoderOutput = decoder.getOutputBuffer();
            if (decoderOutput == null) {
                return false;
            }
            hostBuffer.ensureSpaceForWrite(decoderOutput.limit());
            ByteBuffer dstBuffer = hostBuffer.data;
            dstBuffer.put(decoderOutput);
            // flip makes the copied bytes readable from the start. The decoder buffer is released
            // only after the copy and after its info is read.
            dstBuffer.flip();
            MediaCodec.BufferInfo info = decoder.getOutputBufferInfo();
            info.getClass();
            hostBuffer.timeUs = info.presentationTimeUs;
            hostBuffer.setFlags(info.flags);
            decoder.releaseOutputBuffer(false);
            hasPendingBuffer = true;
        }

        if (!sampleConsumer.queueInputBuffer()) {
            return false;
        }
        hasPendingBuffer = false;
        return true;
    }

    @Override
    public void onInputFormatChanged(Format format) {
        // A format that supportsFormat accepts fails this check, since raw PCM is handled without
        // a decoder.
        FilmHelpers.checkArgument(!supportsFormat(format));
        decoder = factory.createCodec(format, sessionId);
    }

    @Override
    public boolean shouldDropBuffer(PacketRef buffer) {
        if (buffer.isEndOfStream()) {
            return false;
        }
        // Timestamps become relative to the stream. With timeUs 1000 and streamOffsetUs 5000 the
        // sample sits at -4000, and once a decoder exists it is cleared and dropped. Without a
        // decoder, negative times pass through.
        buffer.timeUs -= streamOffsetUs;
        if (decoder == null || buffer.timeUs >= 0) {
            return false;
        }
        buffer.clear();
        return true;
    }

    @Override
    public boolean supportsFormat(Format format) {
        return Objects.equals(format.mimeType, "audio/raw") && DataSpecUtil.isLinearPcm(format.pcmEncoding);
    }
}
