// Stand-in for Media3's TsPayloadReader: its TrackIdGenerator hands out track ids 0, 1, 2, ...
package unnamed;

public final class PayloadReaders {
    public static final class TrackIdGenerator {
        private int trackId = -1;

        public void generateNewId() {
            trackId++;
        }

        public int getTrackId() {
            return trackId;
        }
    }
}
