// Stand-in for Media3's PlayerId: named only as a type by the files that use it.
package unnamed;

public interface PlayerId {
}
