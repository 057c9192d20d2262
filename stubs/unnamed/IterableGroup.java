// Stands in for Guava's FluentIterable.concat result: its parts, iterated one after another.
package unnamed;

import com.google.common.collect.Iterables;

import java.util.Iterator;

public final class IterableGroup implements Iterable {
    public final Iterable[] parts;

    public IterableGroup(Iterable[] parts) {
        this.parts = parts;
    }

    @Override
    public Iterator iterator() {
        return Iterables.concat(parts).iterator();
    }
}
