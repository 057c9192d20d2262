// Stands in for Media3's AviChunk: a parsed AVI chunk that tells its type.
package unnamed;

public interface AviChunk {
    int getType();
}
