/*
 * GroupedMap whose storage and entries views both return the same backing map. DEFAULT wraps
 * ImmutableMap.of() with size 0.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class EmptyMultimap extends GroupedMap {
    public static final EmptyMultimap DEFAULT = new EmptyMultimap(ImmutableMap.of(), 0);

    @Override
    public final ImmutableMap storage() {
        return backing;
    }

    @Override
    public final Map entries() {
        return backing;
    }

    public EmptyMultimap(ImmutableMap map, int size) {
        super(map, size);
    }
}
