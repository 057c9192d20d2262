/*
 * GroupedMap whose storage and entries views both return the same backing map. DEFAULT wraps
 * PackedMap.EMPTY with size 0.
 */
package unnamed;

import java.util.Map;

public final class CacheDefaults extends GroupedMap {
    public static final CacheDefaults DEFAULT = new CacheDefaults(PackedMap.EMPTY, 0);

    @Override
    public final FixedMap storage() {
        return backing;
    }

    @Override
    public final Map entries() {
        return backing;
    }

    public CacheDefaults(PackedMap map, int size) {
        super(map, size);
    }
}
