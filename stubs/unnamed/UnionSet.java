// Stands in for Guava's Sets.union view: the elements of set1, then those of set2 not in set1; changes to either
// show through. Hands on to Guava's Sets.union.
package unnamed;

import java.util.Set;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Sets;

public final class UnionSet extends ForwardingSet {
    public final Set set1;
    public final Set set2;

    public UnionSet(SetSource set1, SetSource set2, int kind) {
        this.set1 = set1;
        this.set2 = set2;
    }

    @Override
    protected Set delegate() {
        return Sets.union(set1, set2);
    }
}
