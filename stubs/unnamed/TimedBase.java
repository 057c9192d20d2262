// Stand-in for Media3's decoder Buffer: the base class CountedSample extends.
package unnamed;

public abstract class TimedBase {
}
