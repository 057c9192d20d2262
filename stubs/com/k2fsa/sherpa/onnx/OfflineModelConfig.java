// Stand-in for sherpa-onnx's OfflineModelConfig (Kotlin data class; the constructor is its defaults form, only
// the whisper model, thread count, model type and tokens are read).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OfflineModelConfig {
    public final OfflineWhisperModelConfig whisper;
    public final int numThreads;
    public final String modelType;
    public final String tokens;

    public OfflineModelConfig(Object transducer, Object paraformer, OfflineWhisperModelConfig whisper, Object a3,
            Object a4, Object a5, Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12,
            Object a13, Object a14, Object a15, Object a16, Object a17, int numThreads, boolean debug,
            Object provider, String modelType, String tokens, Object modelingUnit, Object bpeVocab, int mask,
            DefaultConstructorMarker marker) {
        this.whisper = whisper;
        this.numThreads = numThreads;
        this.modelType = modelType;
        this.tokens = tokens;
    }
}
