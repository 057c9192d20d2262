// Stands in for a library value class that R8 merged beyond telling (AppUtils.currentState / emptyState,
// SessionHolder.cachedLoader): three values and the kind of the merged class.
package unnamed;

public final class CacheLoader {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public CacheLoader(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
