// Stand-in for sherpa-onnx's Vad (Silero, native): a small energy-based speech detector in plain Java.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Audio is looked at in windows of windowSize samples; a window is speech when its RMS level is at
 * least SPEECH_RMS (about -40 dBFS; the Silero threshold has no meaning for an energy level). A
 * segment closes after minSilenceDuration of quiet windows, is kept when it holds at least
 * minSpeechDuration of audio, and is cut at maxSpeechDuration.
 */
public final class Vad {
    public static final Companion Companion = new Companion();
    private static final float SPEECH_RMS = 0.01f;

    private final int window;
    private final int minSilence;
    private final int minSpeech;
    private final int maxSpeech;
    private final ArrayDeque<SpeechSegment> queue = new ArrayDeque<>();
    private float[] pending = new float[0];
    /** Samples already looked at, which is also the index of pending[0]. */
    private int position;
    private float[] speech = new float[0];
    private int speechStart = -1;
    private int silence;

    public Vad(AssetManager assetManager, VadModelConfig config) {
        SileroVadModelConfig silero = config.sileroVadModelConfig;
        int rate = config.sampleRate;
        window = silero.windowSize;
        minSilence = (int) (silero.minSilenceDuration * rate);
        minSpeech = (int) (silero.minSpeechDuration * rate);
        maxSpeech = (int) (silero.maxSpeechDuration * rate);
    }

    public void acceptWaveform(float[] samples) {
        float[] all = Arrays.copyOf(pending, pending.length + samples.length);
        System.arraycopy(samples, 0, all, pending.length, samples.length);
        int used = 0;
        for (; used + window <= all.length; used += window) {
            look(Arrays.copyOfRange(all, used, used + window));
        }
        pending = Arrays.copyOfRange(all, used, all.length);
    }

    /** Takes the last partial window and closes an open segment. */
    public void flush() {
        if (pending.length > 0) {
            look(pending);
            pending = new float[0];
        }
        close();
    }

    private void look(float[] w) {
        double sum = 0;
        for (float s : w) {
            sum += s * s;
        }
        boolean loud = Math.sqrt(sum / w.length) >= SPEECH_RMS;
        if (speechStart < 0) {
            if (loud) {
                speechStart = position;
                speech = w.clone();
                silence = 0;
            }
        } else {
            int from = speech.length;
            speech = Arrays.copyOf(speech, from + w.length);
            System.arraycopy(w, 0, speech, from, w.length);
            silence = loud ? 0 : silence + w.length;
            if (silence >= minSilence || speech.length >= maxSpeech) {
                close();
            }
        }
        position += w.length;
    }

    private void close() {
        if (speechStart < 0) {
            return;
        }
        // The quiet tail that ended the segment is left out.
        float[] kept = Arrays.copyOf(speech, speech.length - silence);
        if (kept.length >= minSpeech) {
            queue.add(new SpeechSegment(speechStart, kept));
        }
        speechStart = -1;
        speech = new float[0];
        silence = 0;
    }

    public boolean empty() {
        return queue.isEmpty();
    }

    public SpeechSegment front() {
        return queue.peek();
    }

    public void pop() {
        queue.poll();
    }

    public void release() {
        queue.clear();
        pending = new float[0];
        speech = new float[0];
    }

    public static final class Companion {
    }
}
