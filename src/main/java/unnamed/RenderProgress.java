/*
 * Shows how far the film's render has come on the studio's working screen.
 */
package unnamed;

import online.belderio.stickfilm.StudioActivity;

public final class RenderProgress implements FilmProgressListener {
    public final StudioActivity activity;
    public final boolean toon;

    public RenderProgress(StudioActivity activity, boolean toon) {
        this.activity = activity;
        this.toon = toon;
    }

    @Override
    public void onProgress(int percent) {
        activity.showProgress(percent, toon ? "Drawing your film" : "Putting your film together");
    }
}
