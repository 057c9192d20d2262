// Stand-in for unidentified (most likely Media3 ExoPlayer) listener interfaces that ForwardingCallbacks implements.
package unnamed;

public final class ListenerRegistry {
    public interface OnValueChangedListener {
        void onRangeChanged(Object from, Object to);
    }

    public interface OnTouchListener {
    }
}
