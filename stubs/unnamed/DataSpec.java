// Stands in for Media3's DataSpec (the description of one read of a data source); Media3 is not served here.
package unnamed;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
