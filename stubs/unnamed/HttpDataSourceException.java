// Stands in for Media3's HttpDataSource.HttpDataSourceException: an IOException with the DataSpec, an error
// code and the stage (1 = open, 2 = read, 3 = close) it failed in.
package unnamed;

import java.io.IOException;

public class HttpDataSourceException extends IOException {
    public final DataSpec dataSpec;
    public final int errorCode;
    public final int type;

    public HttpDataSourceException(String message, DataSpec dataSpec, int errorCode, int type) {
        super(message);
        this.dataSpec = dataSpec;
        this.errorCode = errorCode;
        this.type = type;
    }
}
