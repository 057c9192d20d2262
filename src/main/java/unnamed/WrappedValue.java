/*
 * Value source that is never active and returns the AlwaysTrueFlag given at construction.
 */
package unnamed;

public final class WrappedValue implements Incomplete {
    public final AlwaysTrueFlag value;

    public WrappedValue(AlwaysTrueFlag value) {
        this.value = value;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final AlwaysTrueFlag getList() {
        return value;
    }
}
