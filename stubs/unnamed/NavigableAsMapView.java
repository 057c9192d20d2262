// Stand-in for Guava's AbstractMapBasedMultimap.NavigableAsMap: AsMapView over a NavigableMap.
package unnamed;

import java.util.NavigableMap;

public class NavigableAsMapView extends SortedAsMapView {
    public NavigableAsMapView(MapBackedMultimap multimap, NavigableMap submap) {
        super(multimap, submap);
    }
}
