/*
 * Callback type extending FunctionBase that exposes a single value getter.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface Callback extends FunctionBase {
    public Object getValue();

    @Override
    public default int getArity() {
        return 0;
    }
}
