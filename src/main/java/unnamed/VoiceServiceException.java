/*
 * A voice-service failure whose message is shown to the user as it is; it ends the voice job
 * without further tries.
 */
package unnamed;

public final class VoiceServiceException extends RuntimeException {
    public VoiceServiceException(String message) {
        super(message);
    }
}
