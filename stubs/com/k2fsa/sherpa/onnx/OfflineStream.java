// Stand-in for sherpa-onnx's OfflineStream: holds the audio of one decode and, after it, the text.
package com.k2fsa.sherpa.onnx;

import java.util.Arrays;

public final class OfflineStream {
    float[] samples = new float[0];
    int sampleRate = 16000;
    String text = "";

    public void acceptWaveform(float[] more, int sampleRate) {
        int from = samples.length;
        samples = Arrays.copyOf(samples, from + more.length);
        System.arraycopy(more, 0, samples, from, more.length);
        this.sampleRate = sampleRate;
    }

    public void release() {
        samples = new float[0];
    }
}
