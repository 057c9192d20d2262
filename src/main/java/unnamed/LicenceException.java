/*
 * The studio server refused the request's key (a refused flag, or status 401, 402 or 403); the
 * message is the server's own words.
 */
package unnamed;

public final class LicenceException extends RuntimeException {
    public LicenceException(String message) {
        super(message);
    }
}
