/*
 * Holds a fixed config plus two volatile cache slots that start null and are visible to every
 * thread once set.
 */
package unnamed;

public final class SessionHolder {
    public final Config config;
    public volatile CacheLoader cachedLoader;
    public volatile MetadataRepo cachedMetadataRepo;

    public SessionHolder(Config config) {
        this.config = config;
    }
}
