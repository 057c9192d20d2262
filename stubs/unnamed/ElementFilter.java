// Stands in for Guava's Predicate as Sets.filter takes it.
package unnamed;

import com.google.common.base.Predicate;

public interface ElementFilter extends Predicate {
}
