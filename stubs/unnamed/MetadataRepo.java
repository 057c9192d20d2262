// Stands in for the library value that SessionHolder caches (and AppUtils' callback is handed): emoji2's MetadataRepo,
// the emoji font and its metadata as MultiTaskRunnable kind 21 loads them.
package unnamed;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public MetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
