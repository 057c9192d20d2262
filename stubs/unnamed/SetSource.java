// Stands in for the Set type Guava's Sets.union takes.
package unnamed;

import java.util.Set;

public interface SetSource extends Set {
}
