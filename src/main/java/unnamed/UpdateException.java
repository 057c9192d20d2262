/*
 * An update download that failed with a message for the user.
 */
package unnamed;

public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
