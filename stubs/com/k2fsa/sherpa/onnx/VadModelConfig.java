// Stand-in for sherpa-onnx's VadModelConfig (Kotlin data class; the constructor is its defaults form).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VadModelConfig {
    public final SileroVadModelConfig sileroVadModelConfig;
    public final int sampleRate;
    public final int numThreads;

    public VadModelConfig(SileroVadModelConfig sileroVadModelConfig, Object otherModelConfig, int sampleRate,
            int numThreads, Object provider, boolean debug, int mask, DefaultConstructorMarker marker) {
        this.sileroVadModelConfig = sileroVadModelConfig;
        this.sampleRate = sampleRate;
        this.numThreads = numThreads;
    }
}
