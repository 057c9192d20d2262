// Stand-in for sherpa-onnx's OfflineRecognizer (Whisper, native): hands each stream's audio on to Debian's
// pocketsphinx (en-us model) as a process over a WAV file it writes.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class OfflineRecognizer {
    public static final Companion Companion = new Companion();

    /** pocketsphinx has only the en-us model here, whatever the config's language is. */
    public OfflineRecognizer(AssetManager assetManager, OfflineRecognizerConfig config) {
    }

    public OfflineStream createStream() {
        return new OfflineStream();
    }

    public void decode(OfflineStream stream) {
        if (stream.samples.length == 0) {
            stream.text = "";
            return;
        }
        File wav = null;
        try {
            wav = File.createTempFile("decode", ".wav");
            try (OutputStream out = new FileOutputStream(wav)) {
                out.write(wavBytes(stream.samples, stream.sampleRate));
            }
            // Text comes from pocketsphinx's en-us model over a temporary WAV, not from the
            // Whisper model in the config as in sherpa-onnx, so the wording can differ.
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(text);
            }
            if (process.waitFor() != 0) {
                throw new IOException("pocketsphinx_continuous exited with " + process.exitValue());
            }
            // One line per utterance pocketsphinx heard.
            stream.text = text.toString(StandardCharsets.UTF_8.name()).trim().replaceAll("\\s+", " ");
        } catch (IOException e) {
            throw new RuntimeException("speech recognition failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("speech recognition was interrupted", e);
        } finally {
            if (wav != null) {
                wav.delete();
            }
        }
    }

    public OfflineRecognizerResult getResult(OfflineStream stream) {
        return new OfflineRecognizerResult(stream.text);
    }

    /**
     * Frees nothing here; sherpa-onnx's release frees the native recognizer.
     */
    public void release() {
    }

    /** 16-bit mono PCM WAV of the float samples (-1..1). */
    private static byte[] wavBytes(float[] samples, int rate) {
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (float s : samples) {
            wav.putShort((short) Math.round(Math.max(-1f, Math.min(1f, s)) * 32767f));
        }
        return wav.array();
    }

    public static final class Companion {
    }
}
