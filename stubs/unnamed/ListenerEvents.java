// Stand-in for Media3's ListenerSet.Event: an event handed to each listener (invoke).
package unnamed;

public final class ListenerEvents {
    public interface Listener {
        void invoke(Object listener);
    }
}
