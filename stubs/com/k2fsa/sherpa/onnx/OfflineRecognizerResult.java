// Stand-in for sherpa-onnx's OfflineRecognizerResult: the text of one decoded stream.
package com.k2fsa.sherpa.onnx;

public final class OfflineRecognizerResult {
    private final String text;

    public OfflineRecognizerResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
