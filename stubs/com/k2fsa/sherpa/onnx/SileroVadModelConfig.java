// Stand-in for sherpa-onnx's SileroVadModelConfig (Kotlin data class; the constructor is its defaults form).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SileroVadModelConfig {
    public final String model;
    public final float threshold;
    public final float minSilenceDuration;
    public final float minSpeechDuration;
    public final int windowSize;
    public final float maxSpeechDuration;

    /** Bit 4 of mask set: windowSize takes its default, 512. */
    public SileroVadModelConfig(String model, float threshold, float minSilenceDuration, float minSpeechDuration,
            int windowSize, float maxSpeechDuration, int mask, DefaultConstructorMarker marker) {
        this.model = model;
        this.threshold = threshold;
        this.minSilenceDuration = minSilenceDuration;
        this.minSpeechDuration = minSpeechDuration;
        this.windowSize = (mask & 16) != 0 || windowSize <= 0 ? 512 : windowSize;
        this.maxSpeechDuration = maxSpeechDuration;
    }
}
