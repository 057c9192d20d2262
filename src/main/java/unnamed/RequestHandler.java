/*
 * Lets a handler vet a URI string and resolve a Uri into a PendingResult.
 */
package unnamed;

import android.net.Uri;

public interface RequestHandler {
    boolean isAllowed(String uri);

    PendingResult resolve(Uri uri);
}
