/*
 * IOException that records whether the content itself was malformed plus an int dataType, and
 * appends both to its message.
 */
package unnamed;

import java.io.IOException;

public class MalformedDataException extends IOException {
    /**
     * The factories fix the flags: malformed content with dataType 1 or 0, and a case that is not
     * malformed with dataType 1 and no cause.
     */
    public static MalformedDataException malformedWithType(String message, Throwable cause) {
        return new MalformedDataException(message, cause, true, 1);
    }
    public static MalformedDataException malformedWithoutType(String message, Throwable cause) {
        return new MalformedDataException(message, cause, true, 0);
    }
    public static MalformedDataException notMalformed(String message) {
        return new MalformedDataException(message, null, false, 1);
    }

    public final int dataType;
    public final boolean contentIsMalformed;

    public MalformedDataException(String message, Throwable cause, boolean contentIsMalformed, int dataType) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
        this.dataType = dataType;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // A message "bad" becomes "bad {contentIsMalformed=true, dataType=1}"; a null message
        // leaves only the braced part.
        return new StringBuilder(message != null ? message.concat(" ") : "").append("{contentIsMalformed=").append(contentIsMalformed).append(", dataType=").append(dataType).append("}").toString();
    }
}
