// Stand-in for an unidentified anchor type: named only as a type by the files that use it.
package unnamed;

public interface Anchor {
}
