/*
 * Multimap over a caller-supplied map that creates each key's value list from valueSupplier and
 * picks the view class matching the backing map's interface.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;

/**
 * A multimap whose value collections are lists from {@link #valueSupplier}; its views follow the
 * kind of the backing map (navigable, sorted or plain).
 */
public final class MapListMultimap extends MapBackedMultimap {
    public transient ArrayListSupplier valueSupplier;

    public MapListMultimap(Map map) {
        super(map);
    }

    @Override
    public final Collection createCollection() {
        // valueSupplier is transient and the constructor leaves it null, so it has to be assigned
        // before any key receives its first value.
        return (List) valueSupplier.get();
    }


    @Override
    public final Map createAsMap() {
        Map backingMap = this.map;
        // NavigableMap is tested first because every NavigableMap is also a SortedMap, and the
        // reverse order would never produce the navigable view.
        if (backingMap instanceof NavigableMap) {
            return new NavigableAsMapView(this, (NavigableMap) backingMap);
        } else if (backingMap instanceof SortedMap) {
            return new SortedAsMapView(this, (SortedMap) backingMap);
        }
        return new AsMapView(this, backingMap);
    }

    @Override
    public final Set createKeySet() {
        Map backingMap = this.map;
        if (backingMap instanceof NavigableMap) {
            return new NavigableKeySetView(this, (NavigableMap) backingMap);
        } else if (backingMap instanceof SortedMap) {
            return new SortedKeySetView(this, (SortedMap) backingMap);
        }

        return new KeySetView(this, backingMap);
    }
}
