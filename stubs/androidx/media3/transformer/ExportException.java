// Stand-in for Media3's androidx.media3.transformer.ExportException: why an export failed.
package androidx.media3.transformer;

public final class ExportException extends Exception {
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
