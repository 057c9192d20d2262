/*
 * Downloads a fixed set of model files over HTTP and reports overall progress as a percentage
 * across all of them. The files table gives each file's name, URL and expected byte size, and the
 * static block sums those sizes into totalBytes, which reportProgress divides by. download fetches
 * one URL into a local file, resuming from the file's current length with a Range request,
 * following redirects by hand and accepting an already complete file. Callers pass a check that is
 * polled before each read and a listener that gets the running byte count after each write.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ModelDownloader {

    public static final ModelDownloader INSTANCE = new ModelDownloader();

    /**
     * Sizes are in bytes and feed only totalBytes here, so a size that differs from the served
     * file skews the percentage but never fails download.
     */
    public static final List<ModelEntry> files = CollectionsKt.listOf(new ModelEntry[]{
            new ModelEntry("silero_vad.onnx",
                    "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/silero_vad.onnx",
                    643_854L),
            new ModelEntry("base-tokens.txt",
                    "https://huggingface.co/sample-user/sherpa-onnx-whisper-base/resolve/main/base-tokens.txt",
                    816_730L),
            new ModelEntry("base-encoder.int8.onnx",
                    "https://huggingface.co/sample-user/sherpa-onnx-whisper-base/resolve/main/base-encoder.int8.onnx",
                    29_120_534L),
            new ModelEntry("base-decoder.int8.onnx",
                    "https://huggingface.co/sample-user/sherpa-onnx-whisper-base/resolve/main/base-decoder.int8.onnx",
                    130_672_026L)
    });

    /**
     * Sum of all listed sizes, 161,253,144 bytes for these four entries, computed once at class
     * load.
     */
    public static final long totalBytes;
    static {
        long total = 0;
        for (ModelEntry entry : files) {
            total += entry.sizeBytes;
        }
        totalBytes = total;
    }

    public static final void reportProgress(Ref.LongRef finishedBytes, Ref.IntRef lastPercent,
                                            Function1 updateUI, long currentFileBytes) {
        long current = finishedBytes.element;
        // The current file's bytes are added to the finished files' count, so with the first three
        // sizes finished (30,581,118) and nothing of the fourth yet, 3,058,111,800 / 161,253,144
        // gives 18; the clamp keeps any overshoot within 0 to 100.
        int percent = StudioUtil.coerceInRange((int) ((current + currentFileBytes) * 100 / totalBytes), 0, 100);
        // Only a changed percentage reaches the UI, so the listener fires at most once per whole
        // percent.
        if (percent != lastPercent.element) {
            lastPercent.element = percent;
            updateUI.invoke(Integer.valueOf(percent));
        }
    }

    public static void download(String link, File destination, CancelCheck keepGoing,
                                    Function1 onSaved) throws IOException {
        // Bytes already in destination are taken as a prefix of the file; a missing file gives 0
        // and a full download.
        long resumeFrom = destination.length();

        URL url = new URL(link);
        HttpURLConnection connection = null;
        int redirects = 0;
        int status;
        while (true) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            // Identity encoding keeps byte counts and ranges in terms of the stored bytes rather
            // than a compressed body.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // The header is set on every new connection, so it is sent again after each redirect.
            if (resumeFrom > 0) connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            status = connection.getResponseCode();
            // Redirects are followed by hand, at most six times
            if (status >= 300 && status < 400 && redirects++ < 6) {
                url = new URL(url, connection.getHeaderField("Location"));
                connection.disconnect();
                continue;
            }
            // A seventh redirect also leaves the loop here and is then rejected below as a status
            // other than 200 or 206.
            if (status != 416) break;
            // Nothing lies past the saved part: keep it if it has the full size, else start over
            String range = connection.getHeaderField("Content-Range");
            Long totalSize = range != null
                    ? StringsKt.toLongOrNull(StringsKt.trim(StringsKt.substringAfterLast(range, '/', range)).toString())
                    : null;
            connection.disconnect();
            // Only a saved part exactly equal to the reported total counts as done; otherwise the
            // file is deleted and the request retried from byte 0 with no Range header and the
            // redirect count reset.
            if (resumeFrom > 0 && totalSize != null && totalSize.longValue() == resumeFrom) return;
            destination.delete();
            url = new URL(link);
            redirects = 0;
            resumeFrom = 0L;
        }
        // The connection is closed here because the finally below is not yet in force.
        if (status != 200 && status != 206) {
            connection.disconnect();
            throw new RuntimeException("The listening files could not be downloaded (" + status + "). Check the internet and press Start again.");
        }
        try {
            // A 200 means the server ignored the Range and sends the whole file, so writing
            // restarts at offset 0.
            if (status == 200) resumeFrom = 0L;
            long size = connection.getContentLengthLong();
            boolean gotAll = false;
            RandomAccessFile output = new RandomAccessFile(destination, "rw");
            try {
                // setLength drops anything past the resume point, so a 200 reply overwrites the
                // file from scratch.
                output.setLength(resumeFrom);
                output.seek(resumeFrom);
                InputStream input = connection.getInputStream();
                try {
                    byte[] buffer = new byte[64 * 1024];
                    long got = resumeFrom;
                    while (true) {
                        // Cancellation is checked before each read of up to 64 KiB and leaves the
                        // partial file for a later resume.
                        if (!((Boolean) keepGoing.invoke())) throw new DownloadCancelledException();
                        int bytes = input.read(buffer);
                        if (bytes < 0) break;
                        output.write(buffer, 0, bytes);
                        got += bytes;
                        // onSaved receives the total on disk, resumed bytes included.
                        onSaved.invoke(got);
                    }
                    // An unknown length (-1) counts as complete; on a 206 the length is only the
                    // remainder, so resuming at 1,000 with 500 announced needs got to reach 1,500.
                    if (size < 0 || got == resumeFrom + size) gotAll = true;
                    if (!gotAll) throw new IOException("the file came short: " + got + " of " + (resumeFrom + size));
                } catch (Throwable e) {
                    // Each resource is closed with the failure kept as suppressed, then the
                    // failure is rethrown; the finally always disconnects.
                    FilmHelpers.closeFinally(input, e);
                    throw e;
                }
                input.close();
            } catch (Throwable e) {
                FilmHelpers.closeFinally(output, e);
                throw e;
            }
            output.close();
            return;
        } finally {
            connection.disconnect();
        }
    }
}
