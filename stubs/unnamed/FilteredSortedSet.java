// Stands in for Guava's Sets.FilteredSortedSet: a FilteredSet over a sorted set that stays sorted.
package unnamed;

import java.util.Comparator;
import java.util.SortedSet;

import com.google.common.collect.Sets;

public final class FilteredSortedSet extends FilteredSet implements SortedSet {
    public FilteredSortedSet(SortedSet set, ElementFilter filter) {
        super(set, filter);
    }

    @Override
    protected SortedSet delegate() {
        return Sets.filter((SortedSet) set, filter);
    }

    @Override
    public Comparator comparator() {
        return delegate().comparator();
    }

    @Override
    public SortedSet subSet(Object from, Object to) {
        return delegate().subSet(from, to);
    }

    @Override
    public SortedSet headSet(Object to) {
        return delegate().headSet(to);
    }

    @Override
    public SortedSet tailSet(Object from) {
        return delegate().tailSet(from);
    }

    @Override
    public Object first() {
        return delegate().first();
    }

    @Override
    public Object last() {
        return delegate().last();
    }
}
