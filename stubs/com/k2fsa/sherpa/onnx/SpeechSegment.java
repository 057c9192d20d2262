// Stand-in for sherpa-onnx's SpeechSegment: a piece of speech that the Vad closed.
package com.k2fsa.sherpa.onnx;

public final class SpeechSegment {
    private final int start;
    private final float[] samples;

    public SpeechSegment(int start, float[] samples) {
        this.start = start;
        this.samples = samples;
    }

    /** The first sample's index in the whole audio fed to the Vad. */
    public int getStart() {
        return start;
    }

    public float[] getSamples() {
        return samples;
    }
}
