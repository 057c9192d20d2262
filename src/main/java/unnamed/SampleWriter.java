/*
 * Writes each consumed payload as one whole sample on a single output track, stamped with the
 * timeline's last adjusted timestamp. init has to run first: it assigns timeline and track and
 * publishes the initial format with the given container and sample MIME types. When the timeline's
 * offset changes, the format is rebuilt with the new subsample offset and republished before the
 * sample is written.
 */
package unnamed;

import java.util.Objects;

public final class SampleWriter implements SectionReader {

  private Format format;
  private TrackSink trackOutput;
  private TimestampSource timeline;

  public SampleWriter(String containerMimeType, String sampleMimeType) {
      format = new Format.Builder().setSampleMimeType(sampleMimeType).setContainerMimeType(containerMimeType).build();
  }

  @Override
  public void init(
      TimestampSource timeline,
      ExtractorOutput extractorOutput,
      PayloadReaders.TrackIdGenerator idGenerator) {
    this.timeline = timeline;
    idGenerator.generateNewId();
    trackOutput = extractorOutput.track(idGenerator.getTrackId(), 5);
    trackOutput.format(format);
  }

  @Override
  public void consume(ByteScratch sample) {
    checkInitialized();
    long pts = timeline.getLastAdjustedTimestampUs();
    long timeUs = timeline.getTimestampOffsetUs();
    // While either timestamp equals -9223372036854775807L the sample is dropped and nothing
    // reaches the track.
    if (pts == -9223372036854775807L || timeUs == -9223372036854775807L) {
      return;
    }
    if (timeUs != format.subsampleOffsetUs) {
      format = format.buildUpon().setSubsampleOffsetUs(timeUs).build();
      trackOutput.format(format);
    }
    int sampleSize = sample.bytesLeft();
    trackOutput.sampleData(sample, sampleSize);
    trackOutput.sampleMetadata(pts, 1, sampleSize, 0, null);
  }

  // Both are set in init.
  private void checkInitialized() {
    Objects.requireNonNull(timeline);
    DataSpecUtil.castNonNull(trackOutput);
  }
}
