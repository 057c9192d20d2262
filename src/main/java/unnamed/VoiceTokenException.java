/*
 * The free voice refused its voice details (they are stale or were never good); the caller fetches
 * fresh details and tries again.
 */
package unnamed;

public final class VoiceTokenException extends RuntimeException {
    public VoiceTokenException(String message) {
        super(message);
    }
}
