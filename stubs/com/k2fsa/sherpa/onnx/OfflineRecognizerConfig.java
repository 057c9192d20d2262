// Stand-in for sherpa-onnx's OfflineRecognizerConfig (Kotlin data class; the constructor is its defaults form).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OfflineRecognizerConfig {
    public final FeatureConfig featConfig;
    public final OfflineModelConfig modelConfig;

    /**
     * Ignores the mask, so flagged arguments stay as passed instead of taking defaults; only two
     * fields are kept.
     */
    public OfflineRecognizerConfig(FeatureConfig featConfig, OfflineModelConfig modelConfig, Object lmConfig,
            Object ctcFstDecoderConfig, int maxActivePaths, Object decodingMethod, float hotwordsScore,
            Object hotwordsFile, Object ruleFsts, float blankPenalty, Object ruleFars, int mask,
            DefaultConstructorMarker marker) {
        this.featConfig = featConfig;
        this.modelConfig = modelConfig;
    }
}
