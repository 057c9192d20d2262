// Stand-in for Media3's AssetLoader: its Listener (Dispatcher) is named only as a type by AssetLoaderAudioRenderer.
package unnamed;

public final class AssetEvents {
    public interface Dispatcher {
    }
}
