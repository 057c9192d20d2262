/*
 * Marker adding nothing to FunctionMarker; satisfies isFunctionWithArity's first check.
 */
package unnamed;

import kotlin.Function;

public interface LambdaMarker extends Function {
}
