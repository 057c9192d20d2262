// Stands in for Media3's ExtractorInput, which is the project's MediaInput under Media3's method names (FlvExtractor).
package unnamed;

import java.io.IOException;

public interface ExtractorInput extends MediaInput {
    default void resetPeekPosition() {
        resetPeek();
    }

    default void advancePeekPosition(int length) throws IOException {
        advancePeek(length);
    }

    default boolean readFullyAllowEof(byte[] buffer, int offset, int length, boolean allowEndOfInput) throws IOException {
        return readFullyAllowingEnd(buffer, offset, length, allowEndOfInput);
    }
}
