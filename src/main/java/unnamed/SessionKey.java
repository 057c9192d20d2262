/*
 * The drawing engine's unlock key for the current film, held in memory only: CaptionVoiceTask
 * sets it when the toon page has locked files, and FilmBuilder wipes it once the film is drawn.
 */
package unnamed;

public final class SessionKey {
    public static byte[] bytes;

    private SessionKey() {
    }
}
