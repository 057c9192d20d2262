// Stand-in for sherpa-onnx's FeatureConfig (Kotlin data class; the constructor is its defaults form).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeatureConfig {
    public final int sampleRate;
    public final int featureDim;

    public FeatureConfig(int sampleRate, int featureDim, float dither, int mask, DefaultConstructorMarker marker) {
        this.sampleRate = sampleRate;
        this.featureDim = featureDim;
    }
}
