// Stand-in for an unidentified (most likely Media3 ExoPlayer) listener interface that ForwardingCallbacks implements.
package unnamed;

public final class SelectionEvents {
    public interface OnItemSelectedListener {
        void onItemBound(Object item, FlagSet payload);
    }
}
