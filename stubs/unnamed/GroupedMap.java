// Stand-in for Guava's ImmutableMultimap: an immutable multimap over a backing map of key -> values.
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class GroupedMap {
    protected final ImmutableMap backing;
    protected final int size;

    protected GroupedMap(ImmutableMap map, int size) {
        this.backing = map;
        this.size = size;
    }

    public abstract ImmutableMap storage();

    public abstract Map entries();
}
