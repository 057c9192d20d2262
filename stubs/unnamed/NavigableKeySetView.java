// Stand-in for Guava's AbstractMapBasedMultimap.NavigableKeySet: KeySetView over a NavigableMap.
package unnamed;

import java.util.NavigableMap;

public class NavigableKeySetView extends SortedKeySetView {
    public NavigableKeySetView(MapBackedMultimap multimap, NavigableMap submap) {
        super(multimap, submap);
    }
}
