/*
 * Told how far a film export has come, in percent.
 */
package unnamed;

public interface FilmProgressListener {
    void onProgress(int percent);
}
