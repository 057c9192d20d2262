// Stand-in for Media3's androidx.media3.transformer.ExportResult: what an export produced.
package androidx.media3.transformer;

public final class ExportResult {
    public final long durationMs;
    public final long fileSizeBytes;

    public ExportResult(long durationMs, long fileSizeBytes) {
        this.durationMs = durationMs;
        this.fileSizeBytes = fileSizeBytes;
    }
}
