/*
 * Reads an FLV stream as a state machine. The file header creates audio and video readers as
 * flagged; after that the loop alternates between skipping to a tag header, reading the 11-byte
 * header, and handing the tag body to the reader for its type. read returns -1 at end of stream
 * and 0 after each consumed tag, while unhandled tags are skipped within the same call. A single
 * seek map is published: built from metadata key frames when a duration is known, or marked
 * unseekable before the first audio or video tag.
 */
package unnamed;

import java.io.IOException;

/**
 * Facilitates the extraction of data from the FLV container format.
 */
public final class FlvExtractor implements Extractor {

  public static final ExtractorsFactory FACTORY = new ExtractorFactories(6);

  // Extractor states.
  /** Start state (i.e. bytes remain to be read from the FLV header). */
  private static final int STATE_READING_FLV_HEADER = 1;

  /** Skipping state used to skip the bytes before the next tag header. */
  private static final int STATE_SKIPPING_TO_TAG_HEADER = 2;

  private static final int STATE_READING_TAG_HEADER = 3;

  private static final int STATE_READING_TAG_DATA = 4;

  private final ByteScratch probeScratch;
  private final ByteScratch headerScratch;
  private final ByteScratch tagHeaderScratch;
  private final ByteScratch tagDataScratch;
  private final MetadataReader metadataReader;

  private boolean seekMapSent;
  /**
   * Once set, timestampOffsetUs is added to every tag timestamp; seeking to position 0 clears it.
   */
  private boolean timestampOffsetSet;
  private long timestampOffsetUs;
  private long tagTimestampUs;

  // State variables.
  private int state;
  /**
   * Bytes still to skip before the next tag header, set by the file header or to 4 after each tag.
   */
  private int bytesToSkip;
  private int tagType;
  private int tagDataSize;

  // Extractor outputs.
  private ExtractorOutput output;
  private AudioTagReader audioReader;
  private VideoTagReader videoReader;

  /** Creates a new extractor for FLV streams. */
  public FlvExtractor() {
    probeScratch = new ByteScratch(4);
    headerScratch = new ByteScratch(9);
    tagHeaderScratch = new ByteScratch(11);
    tagDataScratch = new ByteScratch();
    metadataReader = new MetadataReader();
    state = STATE_READING_FLV_HEADER;
  }

  @Override
  public boolean sniff(ExtractorInput input)
      throws IOException {
    // Check if file starts with "FLV" tag
    input.peekFully(probeScratch.getData(), 0, 3);
    probeScratch.setPosition(0);
    // Each peek advances: bytes 0-2 hold the signature, 3-4 the version and flags, and 5-8 the
    // data offset.
    if (probeScratch.readUnsignedInt24() != 4607062) {
      return false;
    }

    // Check the reserved flag bits
    input.peekFully(probeScratch.getData(), 0, 2);
    probeScratch.setPosition(0);
    // Only the low byte, the flags, is masked. 0xFA leaves out the 0x04 and 0x01 bits later read
    // as audio and video, so any other set flag bit rejects the stream.
    if ((probeScratch.readUnsignedShort() & 0xFA) != 0) {
      return false;
    }

    // Read data offset
    input.peekFully(probeScratch.getData(), 0, 4);
    probeScratch.setPosition(0);
    int dataOffset = probeScratch.readInt();
    input.resetPeekPosition();
    // Peeking restarts at the beginning and jumps to the data offset, where the first
    // previous-tag-size field must be zero.
    input.advancePeekPosition(dataOffset);

    input.peekFully(probeScratch.getData(), 0, 4);
    probeScratch.setPosition(0);
    return probeScratch.readInt() == 0;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException {
    output.getClass();
    while (true) {
      switch (state) {
        case STATE_READING_FLV_HEADER:
          if (!readFileHeader(input)) {
            return -1;
          }
          break;
        case STATE_SKIPPING_TO_TAG_HEADER:
          skipTagData(input);
          break;
        case STATE_READING_TAG_HEADER:
          if (!readTagHeader(input)) {
            return -1;
          }
          break;
        case STATE_READING_TAG_DATA:
          if (readTag(input)) {
            return 0;
          }
          break;
        default:
          Assertions.illegalState();
          return 0;
      }
    }
  }

  @Override
  public void seek(long position, long timeUs) {
    // Position 0 restarts from the file header and drops the timestamp offset so it is chosen
    // again; any other position is taken to be a tag header.
    if (position == 0) {
      state = STATE_READING_FLV_HEADER;
      timestampOffsetSet = false;
    } else {
      state = STATE_READING_TAG_HEADER;
    }
    bytesToSkip = 0;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  @Override
  public void release() {
    // Do nothing.
  }

  // Internals.

  /** Attempts to read the file header, which should sit at the very beginning of the container. */
  private boolean readFileHeader(ExtractorInput input)
      throws IOException {
    if (!input.readFullyAllowEof(headerScratch.getData(), 0, 9, true)) {
      // We've reached the end of the stream.
      return false;
    }

    // Extract headers.
    headerScratch.setPosition(0);
    headerScratch.skipBytes(4);
    int flags = headerScratch.readUnsignedByte();
    boolean hasAudio = (flags & 0x04 /* 00000100 */) != 0;
    boolean hasVideo = (flags & 0x01 /* 00000001 */) != 0;

    int dataOffset = headerScratch.readInt();
    // Nine header bytes are already read, so skipping dataOffset - 5 lands past the 4-byte
    // previous-tag-size field that follows the data offset; for example, an offset of 9 gives a
    // skip of 4.
    bytesToSkip = dataOffset - 5;
    state = STATE_SKIPPING_TO_TAG_HEADER;

    // Construct the audio and video tag readers if needed.
    if (hasAudio && audioReader == null) {
      audioReader = new AudioTagReader(output.track(8, 1));
    }
    if (hasVideo && videoReader == null) {
      videoReader = new VideoTagReader(output.track(9, 2));
    }

    output.endTracks();
    return true;
  }

  private boolean readTagHeader(ExtractorInput input)
      throws IOException {
    if (!input.readFullyAllowEof(tagHeaderScratch.getData(), 0, 11, true)) {
      // We've reached the end of the stream.
      return false;
    }

    tagHeaderScratch.setPosition(0);
    tagType = tagHeaderScratch.readUnsignedByte();
    tagDataSize = tagHeaderScratch.readUnsignedInt24();
    tagTimestampUs = tagHeaderScratch.readUnsignedInt24();
    // The fourth timestamp byte is the high byte above the 24-bit low part; the result is scaled
    // by 1000 into the field's microsecond units.
    tagTimestampUs = ((tagHeaderScratch.readUnsignedByte() << 24) | tagTimestampUs) * 1000L;
    tagHeaderScratch.skipBytes(3); // stream id
    state = STATE_READING_TAG_DATA;
    return true;
  }

  private boolean readTag(ExtractorInput input)
      throws IOException {
    boolean wasConsumed = true;
    boolean wasSampleOutput = false;
    long timestampUs = getCurrentTimestampUs();

    if (tagType == 8 && audioReader != null) {
      sendSeekMap();
      wasSampleOutput = audioReader.consume(readTagData(input), timestampUs);
    } else if (tagType == 9 && videoReader != null) {
      sendSeekMap();
      wasSampleOutput = videoReader.consume(readTagData(input), timestampUs);
    } else if (tagType == 18 && !seekMapSent) {
      // We need to read metadata to determine duration before generating the seek map.
      wasSampleOutput = metadataReader.consume(readTagData(input), timestampUs);
      long durationUs = metadataReader.getDurationUs();
      if (durationUs != -9223372036854775807L) {
        KeyFrameSeekMap seekMap =
            new KeyFrameSeekMap(
                metadataReader.getKeyFrameTimesUs(),
                metadataReader.getKeyFrameTagPositions(),
                durationUs);
        output.seekMap(seekMap);
        seekMapSent = true;
      }
    } else {
      // Unhandled tags, including metadata arriving after the seek map, are skipped and reported
      // as not consumed, so read keeps looping.
      input.skipFully(tagDataSize);
      wasConsumed = false;
    }

    // Configure state to skip the four bytes of the previous tag size field.
    bytesToSkip = 4;
    state = STATE_SKIPPING_TO_TAG_HEADER;

    // The offset is fixed by the first tag that produced a sample, and with no metadata duration
    // it makes that tag time zero. For example, a first tag at 5000 ms reports 0, and a later one
    // at 5040 ms maps to 40,000 µs.
    if (wasConsumed && !timestampOffsetSet && wasSampleOutput) {
      timestampOffsetSet = true;
      long durationUs = metadataReader.getDurationUs();
      if (durationUs == -9223372036854775807L) {
        timestampOffsetUs = -tagTimestampUs;
      } else {
        timestampOffsetUs = 0;
      }
    }

    return wasConsumed;
  }

  private ByteScratch readTagData(ExtractorInput input)
      throws IOException {
    if (tagDataSize > tagDataScratch.capacity()) {
      // Growth at least doubles the buffer, so repeated small increases don't reallocate every
      // time; for example, capacity 1024 and size 1500 allocate 2048.
      tagDataScratch.reset(new byte[Math.max(tagDataScratch.capacity() * 2, tagDataSize)], 0);
    } else {
      tagDataScratch.setPosition(0);
    }
    tagDataScratch.setLimit(tagDataSize);
    input.readFully(tagDataScratch.getData(), 0, tagDataSize);
    return tagDataScratch;
  }

  private void sendSeekMap() {
    if (!seekMapSent) {
      output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
      seekMapSent = true;
    }
  }

  private void skipTagData(ExtractorInput input)
      throws IOException {
    input.skipFully(bytesToSkip);
    bytesToSkip = 0;
    state = STATE_READING_TAG_HEADER;
  }

  private long getCurrentTimestampUs() {
    // Before the offset is set, a stream without a metadata duration reports 0, and one with a
    // duration reports the raw tag time.
    return timestampOffsetSet
        ? (timestampOffsetUs + tagTimestampUs)
        : metadataReader.getDurationUs() == -9223372036854775807L ? 0 : tagTimestampUs;
  }

  private static Extractor[] createExtractors() {
    return new Extractor[] {new FlvExtractor()};
  }

  public static Extractor[] getExtractors() {
    return createExtractors();
  }
}
