// Stand-in for an unidentified Media3 hardware-buffer entry: named only as a type by the files that use it.
package unnamed;

public interface BufferEntry {
}
