// Stand-in for Media3's SonicAudioProcessor (pitch and speed of 16-bit PCM): the input is gathered
// and, at finish, handed to sox (pitch, tempo), whose output is then read back through getOutput.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public final class AudioEncoder {
    private float pitch = 1f;
    private float speed = 1f;
    private AudioProcessing.Format format = new AudioProcessing.Format(44100, 1, 2);
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private ByteBuffer output = ByteBuffer.allocate(0);
    private boolean ended;

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * The encoding is not checked: sox always reads the input as signed 16-bit samples, where
     * Media3's Sonic rejects any format but 16-bit PCM.
     */
    public void configureInput(AudioProcessing.Format format) {
        this.format = format;
    }

    /**
     * The mode is ignored, and any gathered input and output are dropped.
     */
    public void setOutputFormat(AudioProcessing.Mode mode) {
        reset();
    }

    public void queueInput(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        input.write(bytes, 0, bytes.length);
    }

    /**
     * Stays empty until finish has run, unlike Sonic, which hands out output as queued input is
     * processed.
     */
    public ByteBuffer getOutput() {
        ByteBuffer out = output;
        output = ByteBuffer.allocate(0);
        return out;
    }

    public void finish() {
        if (ended) return;
        try {
            File in = File.createTempFile("sonic", ".raw");
            File out = File.createTempFile("sonic", ".out.raw");
            try {
                Files.write(in.toPath(), input.toByteArray());
                String endian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "-L" : "-B";
                String rate = String.valueOf(format.sampleRate);
                String channels = String.valueOf(format.channelCount);
                String cents = String.valueOf(1200.0 * Math.log(pitch) / Math.log(2));
                Process sox = new ProcessBuilder("sox", "-t", "raw", "-r", rate, "-e", "signed", "-b", "16", "-c", channels,
                        endian, in.getPath(), "-t", "raw", "-e", "signed", "-b", "16", endian, out.getPath(),
                        "pitch", cents, "tempo", "-s", String.valueOf(speed))
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (sox.waitFor() != 0) throw new IOException("sox failed");
                output = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.nativeOrder());
            } finally {
                in.delete();
                out.delete();
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        input.reset();
        ended = true;
    }

    public boolean isEnded() {
        return ended && !output.hasRemaining();
    }

    public void reset() {
        input.reset();
        output = ByteBuffer.allocate(0);
        ended = false;
    }
}
