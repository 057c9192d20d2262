// Stand-in for Media3's FlagSet: named only as a type by the files that use it.
package unnamed;

public interface FlagSet {
}
