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
    default Factory setCmcdEnabled(boolean enabled) {
      return this;
    }

    default Factory setCmcdTypeProvider(CmcdTypeProvider typeProvider) {
      return this;
    }

    MediaSource createMediaSource(MediaItem mediaItem);
  }

  /** Identifies a period of a source; -1 marks an unset index. */
  final class MediaPeriodId {

    public final Object periodUid;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final int nextAdGroupIndex;
    public final long windowSequenceNumber;

    public MediaPeriodId(Object periodUid) {
      // Shorter constructors pass -1 for each index not given, and here for windowSequenceNumber
      // too, all ending in the private constructor.
      this(periodUid, -1L);
    }

    public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
      this(periodUid, -1, -1, windowSequenceNumber);
    }

    public MediaPeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
      // Sets only nextAdGroupIndex; adGroupIndex and adIndexInAdGroup stay -1.
      this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
      this(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, -1);
    }

    private MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
      this.periodUid = periodUid;
      this.adGroupIndex = adGroupIndex;
      this.adIndexInAdGroup = adIndexInAdGroup;
      this.windowSequenceNumber = windowSequenceNumber;
      this.nextAdGroupIndex = nextAdGroupIndex;
    }

    /** Returns a copy of this media period id with the periodUid replaced by the given value. */
    public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
      // When the new uid equals the current one the same instance is returned instead of a copy;
      // periodUid must be non-null here.
      return this.periodUid.equals(newPeriodUid) ? this : new MediaPeriodId(newPeriodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }

    /**
     * Compares uid, ad group index, ad index in the group and window sequence number, ignoring
     * nextAdGroupIndex.
     */
    public boolean equalsWithoutAd(MediaPeriodId other) {
      if (other == null) {
        return false;
      }
      if (this == other) {
        return true;
      }
      return periodUid.equals(other.periodUid)
          && adGroupIndex == other.adGroupIndex
          && adIndexInAdGroup == other.adIndexInAdGroup
          && windowSequenceNumber == other.windowSequenceNumber;
    }

    public boolean isAd() {
      // Decided only by adGroupIndex being set, not by nextAdGroupIndex.
      return adGroupIndex != -1;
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
      // Full equality adds nextAdGroupIndex to the fields checked by equalsWithoutAd.
      return equalsWithoutAd(that) && nextAdGroupIndex == that.nextAdGroupIndex;
    }

    @Override
    public int hashCode() {
      int result = 17;
      result = 31 * result + periodUid.hashCode();
      result = 31 * result + adGroupIndex;
      result = 31 * result + adIndexInAdGroup;
      // The long window sequence number is cast to int, so only its low 32 bits affect the hash;
      // equal ids still hash equally.
      result = 31 * result + (int) windowSequenceNumber;
      result = 31 * result + nextAdGroupIndex;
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
