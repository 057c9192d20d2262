/*
 * The shot kinds the caseboard engine draws; any other kind is drawn as a pin.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CaseboardData {
    public static final Set<String> KINDS = new HashSet<>(Arrays.asList("pin", "word", "title", "wall"));
}
