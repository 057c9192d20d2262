// Stands in for Media3's ListenerSet: only its Event, the action run on each listener.
package unnamed;

public final class ListenableType {
    private ListenableType() {
    }

    public interface Event {
        void invoke(Object listener);
    }
}
