// Stands in for androidx.lifecycle.LifecycleOwner: what FilmHelpers.getOrCreateState reads from an activity.
package unnamed;

public interface LifecycleHolder {
    ScopedLifecycle getLifecycle();
}
