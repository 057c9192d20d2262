/*
 * Callback type extending FunctionBase that exposes a single value getter.
 */
package unnamed;

public interface Callback extends FunctionBase {
    public Object getValue();
}
