/*
 * Keep-going check for work that nothing cancels, such as a voice sample: it always answers true.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class NeverCancelled implements Function0<Boolean> {
    public final int kind;

    public NeverCancelled(int kind) {
        this.kind = kind;
    }

    @Override
    public final Boolean invoke() {
        return Boolean.TRUE;
    }
}
