// Stands in for the Media3 player's item holder: only Item, the value its events carry (CallbackAdapter,
// ForwardingCallbacks).
package unnamed;

public final class Items {
    private Items() {
    }

    public interface Item {
    }
}
