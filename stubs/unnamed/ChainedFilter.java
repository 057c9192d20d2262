// Stands in for Guava's Predicates.AndPredicate: passes what every filter passes; hands on to Predicates.and.
package unnamed;

import java.util.List;

import com.google.common.base.Predicates;

public final class ChainedFilter implements ElementFilter {
    public final List filters;

    public ChainedFilter(List filters) {
        this.filters = filters;
    }

    @Override
    public boolean apply(Object input) {
        return Predicates.and(filters).apply(input);
    }
}
