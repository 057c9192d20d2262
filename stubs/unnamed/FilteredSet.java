// Stands in for Guava's Sets.FilteredSet: a live view of the elements of set that filter passes; hands on to
// Guava's Sets.filter.
package unnamed;

import java.util.Set;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Sets;

public class FilteredSet extends ForwardingSet {
    public final Set set;
    public final ElementFilter filter;

    public FilteredSet(Set set, ElementFilter filter) {
        this.set = set;
        this.filter = filter;
    }

    @Override
    protected Set delegate() {
        return Sets.filter(set, filter);
    }
}
