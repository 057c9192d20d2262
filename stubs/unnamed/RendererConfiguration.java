// Stands in for Media3's RendererConfiguration: a renderer's settings, equal when they match (StateSnapshot).
package unnamed;

public final class RendererConfiguration {
    public final boolean tunneling;

    public RendererConfiguration(boolean tunneling) {
        this.tunneling = tunneling;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RendererConfiguration && ((RendererConfiguration) other).tunneling == tunneling;
    }

    @Override
    public int hashCode() {
        return tunneling ? 1 : 0;
    }
}
