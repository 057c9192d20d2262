// Stand-in for Guava's AbstractMapBasedMultimap.AsMap: the multimap's key -> values map, read through.
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AsMapView extends AbstractMap {
    public final MapBackedMultimap multimap;
    public final Map submap;

    public AsMapView(MapBackedMultimap multimap, Map submap) {
        this.multimap = multimap;
        this.submap = submap;
    }

    @Override
    public Set entrySet() {
        return Collections.unmodifiableMap(submap).entrySet();
    }
}
