// Stand-in for Media3's VideoFrameProcessingException: a frame that could not be processed.
package unnamed;

public class VideoFrameProcessingException extends Exception {
}
