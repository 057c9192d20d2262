/*
 * Shared state of the techcompare scenes: the figure masks found per picture, keyed by
 * "path:length:lastModified", so each picture is analysed once.
 */
package unnamed;

import java.util.HashMap;

public final class CompareScenes {
    public static final HashMap OUTLINE_CACHE = new HashMap();
}
