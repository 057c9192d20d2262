/*
 * Marker adding nothing to FunctionMarker; satisfies isFunctionWithArity's first check.
 */
package unnamed;

public interface LambdaMarker extends FunctionMarker {
}
