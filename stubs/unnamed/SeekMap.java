// Stand-in for Media3's SeekMap: whether and how long a stream can be sought; SeekPoints names a
// seek result; Unseekable is the map of a stream that can only be read from its start.
package unnamed;

public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    final class SeekPoints {
    }

    class Unseekable implements SeekMap {
        public final long durationUs;

        public Unseekable(long durationUs) {
            this.durationUs = durationUs;
        }

        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getDurationUs() {
            return durationUs;
        }
    }
}
