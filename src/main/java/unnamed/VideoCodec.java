/*
 * A codec contract covering buffer and surface input, output dequeuing and packet frames, plus two
 * factories. CodecFactory creates encoders and decoders and reports hardware or software use;
 * EncoderFactory creates codecs, including ones fed through a Surface.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.metrics.LogSessionId;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface VideoCodec {

    interface CodecFactory {
        VideoCodec createEncoder(Format format, LogSessionId logSessionId) throws CodecFault;

        VideoCodec createDecoder(Format format, LogSessionId logSessionId) throws CodecFault;

        boolean isHardwareAccelerated();

        boolean isSoftwareOnly();
    }

    interface EncoderFactory {
        VideoCodec createCodec(Format format, LogSessionId logSessionId);
        VideoCodec createSurfaceEncoder(Format format, Surface surface, boolean flag, LogSessionId logSessionId);
    }

    String getName();

    void releaseOutputBuffer(boolean render);

    MediaCodec.BufferInfo getOutputBufferInfo();

    Surface getInputSurface();

    boolean isEnded();

    ByteBuffer getOutputBuffer();

    void setTimestamp(long timestamp);

    int getOutputIndex();

    /**
     * dequeueInput and flush are the only codec methods declared to throw CodecFault, along with
     * the CodecFactory creators.
     */
    Format dequeueInput() throws CodecFault;

    Format peekOutput();

    Format dequeueOutput();

    boolean offerFrame(PacketRef packetRef);

    void start();

    void flush() throws CodecFault;

    void removeFrame(PacketRef packetRef);
}
