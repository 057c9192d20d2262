/*
 * Declares the contract of a playable media source: a Factory configures and creates sources,
 * listeners receive timeline refreshes and load or DRM events, and MediaPeriodId names a period
 * that createPeriod builds and releasePeriod frees. Optional Factory setters default to returning
 * the same factory without using their argument, so chained calls always work.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.common.MediaItem;

public interface MediaSource {
  interface SourceInfoListener {
    void onSourceInfoRefreshed(MediaSource source, PlaybackTimeline timeline);
  }

  interface Factory {

    /**
     * Shared default factory taken from SourceFactories.
     */
    Factory DEFAULT = SourceFactories.DEFAULT;

    Factory setDrmProvider(DrmProvider drmProvider);

    /**
     * Default implementations ignore the argument and return this, so only factories that override
     * them act on the value.
     */
    default Factory setDrmHttpDataSourceFactory(HttpSource.Factory drmHttpDataSourceFactory) {
      return this;
    }

    default Factory setLoadErrorHandlingPolicy(int loadErrorHandlingPolicy) {
      return this;
    }

    Factory setStreamKeys(StreamKeyList streamKeys);

    @Deprecated
    default Factory setCmcdEnabled(boolean forceAudioOnly) {
      return this;
    }

    default Factory setCmcdTypeProvider(CmcdTypeProvider metricsListener) {
      return this;
    }

    MediaSource createMediaSource(MediaItem mediaItem);
  }

  /** Identifies a period of a source; -1 marks an unset index. */
  final class MediaPeriodId {

    public final Object periodUid;
    public final int windowSequenceNumber;
    public final int nextAdGroupIndex;
    public final int adIndex;
    public final long endPositionUs;

    public MediaPeriodId(Object periodUid) {
      // Shorter constructors pass -1 for each index not given, and here for endPositionUs too, all
      // ending in the private constructor.
      this(periodUid, -1L);
    }

    public MediaPeriodId(Object periodUid, long endPositionUs) {
      this(periodUid, -1, -1, endPositionUs);
    }

    public MediaPeriodId(Object periodUid, long endPositionUs, int adIndex) {
      // Sets only adIndex; windowSequenceNumber and nextAdGroupIndex stay -1.
      this(periodUid, -1, -1, endPositionUs, adIndex);
    }

    public MediaPeriodId(Object periodUid, int windowSequenceNumber, int nextAdGroupIndex, long endPositionUs) {
      this(periodUid, windowSequenceNumber, nextAdGroupIndex, endPositionUs, -1);
    }

    private MediaPeriodId(Object periodUid, int windowSequenceNumber, int nextAdGroupIndex, long endPositionUs, int adIndex) {
      this.periodUid = periodUid;
      this.windowSequenceNumber = windowSequenceNumber;
      this.nextAdGroupIndex = nextAdGroupIndex;
      this.endPositionUs = endPositionUs;
      this.adIndex = adIndex;
    }

    /** Returns a copy of this media period id with the periodUid replaced by the given value. */
    public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
      // When the new uid equals the current one the same instance is returned instead of a copy;
      // periodUid must be non-null here.
      return this.periodUid.equals(newPeriodUid) ? this : new MediaPeriodId(newPeriodUid, windowSequenceNumber, nextAdGroupIndex, endPositionUs, adIndex);
    }

    /**
     * Compares uid, window sequence number, next ad group index and end position, ignoring
     * adIndex.
     */
    public boolean equalsWithoutAd(MediaPeriodId other) {
      if (other == null) {
        return false;
      }
      if (this == other) {
        return true;
      }
      return periodUid.equals(other.periodUid)
          && windowSequenceNumber == other.windowSequenceNumber
          && nextAdGroupIndex == other.nextAdGroupIndex
          && endPositionUs == other.endPositionUs;
    }

    public boolean isAd() {
      // Decided only by windowSequenceNumber being set, not by adIndex.
      return windowSequenceNumber != -1;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof MediaPeriodId)) {
        return false;
      }
      MediaPeriodId that = (MediaPeriodId) obj;
      // Full equality adds adIndex to the fields checked by equalsWithoutAd.
      return equalsWithoutAd(that) && adIndex == that.adIndex;
    }

    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + periodUid.hashCode();
      result = 31 * result + windowSequenceNumber;
      result = 31 * result + nextAdGroupIndex;
      // The long end position is cast to int, so only its low 32 bits affect the hash; equal ids
      // still hash equally.
      result = 31 * result + (int) endPositionUs;
      result = 31 * result + adIndex;
      return result;
    }
  }

  /** Returns the initial timeline for this source, or null if it is not available. */
  default PlaybackTimeline getInitialTimeline() {
    return null;
  }

  default boolean supportsPlaylist() {
    // Sources report playlist support unless they override this.
    return true;
  }

  default void updateMediaItem(MediaItem mediaItem) {}

  MediaItem getMediaItem();

  void prepare();

  void addSourceInfoListener(SourceInfoListener listener);

  void enable(SourceInfoListener caller, TransferListener mediaTransferListener, PlayerId playerId);

  void disable(SourceInfoListener caller);

  void releaseSource(SourceInfoListener listener);

  void addEventListener(Handler handler, SourceEventListener eventListener);

  void removeEventListener(SourceEventListener eventListener);

  void addDrmEventListener(Handler handler, DrmListener eventListener);

  void removeDrmEventListener(DrmListener eventListener);

  SourcePeriod createPeriod(MediaPeriodId id, BufferAllocator allocator, long startPositionUs);

  void releasePeriod(SourcePeriod mediaPeriod);
}
