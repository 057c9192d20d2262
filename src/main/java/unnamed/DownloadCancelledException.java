/*
 * A download stopped because its job was cancelled; the partial file stays for a later resume.
 * Not an IOException, so callers that retry network failures let it pass.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class DownloadCancelledException extends CancellationException {
    public DownloadCancelledException() {
        super("download cancelled");
    }
}
