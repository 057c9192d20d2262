// Stand-in for Guava's AbstractMapBasedMultimap.SortedKeySet: KeySetView over a SortedMap.
package unnamed;

import java.util.SortedMap;

public class SortedKeySetView extends KeySetView {
    public SortedKeySetView(MapBackedMultimap multimap, SortedMap submap) {
        super(multimap, submap);
    }
}
