/*
 * Value source that is never empty and returns the AlwaysTrueFlag given at construction.
 */
package unnamed;

public final class WrappedValue implements ValueSource {
    public final AlwaysTrueFlag value;

    public WrappedValue(AlwaysTrueFlag value) {
        this.value = value;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final AlwaysTrueFlag getValue() {
        return value;
    }
}
