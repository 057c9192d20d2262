// Stand-in for Guava's AbstractMapBasedMultimap.KeySet: the multimap's keys, read through.
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class KeySetView extends AbstractSet {
    public final MapBackedMultimap multimap;
    public final Map submap;

    public KeySetView(MapBackedMultimap multimap, Map submap) {
        this.multimap = multimap;
        this.submap = submap;
    }

    @Override
    public Iterator iterator() {
        // Iterator remove throws here; Guava's removes the key's values.
        return Collections.unmodifiableSet(submap.keySet()).iterator();
    }

    @Override
    public int size() {
        return submap.size();
    }
}
