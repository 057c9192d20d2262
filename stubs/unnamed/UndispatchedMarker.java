// Stand-in for kotlinx.coroutines' UndispatchedMarker (private to kotlinx): KEY is kotlinx's own marker, reached
// reflectively, so a context that kotlinx marked as undispatched is found with it.
package unnamed;

import java.lang.reflect.Field;

import kotlin.coroutines.CoroutineContext;

public final class UndispatchedMarker {
    public static final CoroutineContext.Key<?> KEY = find();

    private static CoroutineContext.Key<?> find() {
        try {
            Field field = Class.forName("kotlinx.coroutines.UndispatchedMarker").getField("INSTANCE");
            field.setAccessible(true);
            return (CoroutineContext.Key<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
