/*
 * A lazy mapping view over source. hasNext and remove pass straight through, and next hands each
 * source element to the subclass's transform, so remove deletes from the underlying collection.
 */
package unnamed;

import java.util.Iterator;

public abstract class TransformingIterator implements Iterator {
    public final Iterator source;

    public TransformingIterator(Iterator source) {
        source.getClass();
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public final Object next() {
        return transform(source.next());
    }

    @Override
    public final void remove() {
        source.remove();
    }

    public abstract Object transform(Object input);
}
