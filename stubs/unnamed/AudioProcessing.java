// Stand-in for Media3's AudioProcessor types used with the Sonic processor: the PCM input format
// (AudioFormat) and the stream metadata handed to flush (StreamMetadata.DEFAULT).
package unnamed;

public final class AudioProcessing {
    public static final class Format {
        public final int sampleRate;
        public final int channelCount;
        public final int encoding;

        public Format(int sampleRate, int channelCount, int encoding) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.encoding = encoding;
        }
    }

    public enum Mode {
        DEFAULT
    }
}
