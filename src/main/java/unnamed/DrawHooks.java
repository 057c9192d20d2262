/*
 * The hook a drawn (toon) film's renderer tells about each frame it has drawn; FilmBuilder sets it
 * for the length of a toon render.
 */
package unnamed;

public final class DrawHooks {
    public static volatile DrawListener listener;

    private DrawHooks() {
    }
}
