// Stand-in for an unidentified Media3 sample type: named only as a type by FrameCallback.
package unnamed;

public class Sample {
}
