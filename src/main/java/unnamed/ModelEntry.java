/*
 * One listening model file: its name in the models folder, its download URL and its size in
 * bytes.
 */
package unnamed;

public final class ModelEntry {
    public final String fileName;
    public final String url;
    public final long sizeBytes;

    public ModelEntry(String fileName, String url, long sizeBytes) {
        this.fileName = fileName;
        this.url = url;
        this.sizeBytes = sizeBytes;
    }
}
