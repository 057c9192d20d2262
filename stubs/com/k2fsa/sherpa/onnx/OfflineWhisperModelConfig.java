// Stand-in for sherpa-onnx's OfflineWhisperModelConfig (Kotlin data class; the constructor is its defaults form).
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OfflineWhisperModelConfig {
    public final String encoder;
    public final String decoder;
    public final String language;
    public final String task;

    /**
     * Ignores the mask, so flagged arguments stay as passed instead of taking defaults; the
     * paddings and timestamp flags are dropped.
     */
    public OfflineWhisperModelConfig(String encoder, String decoder, String language, String task, int tailPaddings,
            boolean enableTokenTimestamps, boolean enableSegmentTimestamps, Object unused, int mask,
            DefaultConstructorMarker marker) {
        this.encoder = encoder;
        this.decoder = decoder;
        this.language = language;
        this.task = task;
    }
}
