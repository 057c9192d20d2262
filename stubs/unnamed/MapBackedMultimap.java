// Stand-in for Guava's AbstractMapBasedMultimap (package-private in Guava): a multimap over a
// caller's map of key -> value collection, whose subclass makes the collections and the views.
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class MapBackedMultimap {
    public final Map map;

    protected MapBackedMultimap(Map map) {
        this.map = map;
    }

    public abstract Collection createCollection();

    public abstract Map createAsMap();

    public abstract Set createKeySet();
}
