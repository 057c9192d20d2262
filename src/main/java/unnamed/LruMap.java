/*
 * A LinkedHashMap that keeps at most its initial capacity of entries, dropping the eldest (least
 * recently used when accessOrder is set).
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    private final int maxEntries;

    public LruMap(int maxEntries, float loadFactor, boolean accessOrder) {
        super(maxEntries, loadFactor, accessOrder);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
