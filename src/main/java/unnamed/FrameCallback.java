/*
 * A single-method callback receiving one sample with start and end times, metadata and a flag.
 */
package unnamed;

interface FrameCallback {
    void onFrame(Sample sample, long startTime, Format format, boolean flag, long endTime);
}
