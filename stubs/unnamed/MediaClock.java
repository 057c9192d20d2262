// Stand-in for Media3's TransformerMediaClock: named only as a type by the files that use it.
package unnamed;

public interface MediaClock {
}
