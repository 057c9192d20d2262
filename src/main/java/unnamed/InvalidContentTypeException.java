/*
 * Signals a rejected content type for a DataSpec, keeping the type and building the message from
 * it.
 */
package unnamed;

public final class InvalidContentTypeException extends HttpDataSourceException {
    public final String contentType;

    public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
        super("Invalid content type: " + contentType, dataSpec, 2003, 1);
        this.contentType = contentType;
    }
}
