// Stand-in for Guava's AbstractMapBasedMultimap.SortedAsMap: AsMapView over a SortedMap.
package unnamed;

import java.util.SortedMap;

public class SortedAsMapView extends AsMapView {
    public SortedAsMapView(MapBackedMultimap multimap, SortedMap submap) {
        super(multimap, submap);
    }
}
