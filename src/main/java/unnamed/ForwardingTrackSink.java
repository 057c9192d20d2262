/*
 * Passes format and endTrack straight to the delegate; subclasses can override either one to act
 * before forwarding or instead of it.
 */
package unnamed;

/**
 * A {@link TrackSink} wrapper that forwards its calls to a delegate.
 */
public abstract class ForwardingTrackSink implements TrackSink {

  private final TrackSink delegate;

  public ForwardingTrackSink(TrackSink delegate) {
    this.delegate = delegate;
  }

  @Override
  public void format(Format format) {
    delegate.format(format);
  }

  @Override
  public void endTrack(long durationUs) {
    delegate.endTrack(durationUs);
  }
}
