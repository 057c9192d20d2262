/*
 * The studio server could not be reached: any I/O failure of a studio request, timeouts included,
 * with a message meant for the user. FilmPlanner's poll counts it as a passing miss.
 */
package unnamed;

import java.io.IOException;

public final class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }
}
