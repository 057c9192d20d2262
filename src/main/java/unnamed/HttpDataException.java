/*
 * Checked IOException raised when an HTTP read fails. It wraps the underlying cause and keeps the
 * request spec, URI, response headers and bytes read so far.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class HttpDataException extends IOException {
    public final DataSpec dataSpec;
    public final Uri uri;
    public final Map<String, List<String>> responseHeaders;
    public final long bytesRead;

    public HttpDataException(DataSpec dataSpec, Uri uri, Map<String, List<String>> responseHeaders, long bytesRead, Throwable cause) {
        super(cause);
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.responseHeaders = responseHeaders;
        this.bytesRead = bytesRead;
    }
}
