// Stand-in for the error listener (a Consumer of VideoFrameProcessingException) that Media3 hands a frame processor.
package unnamed;

public interface ErrorListener<T> {
}
