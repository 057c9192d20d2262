/*
 * Told by the toon renderer of each frame drawn; shows the drawing's progress on the studio's
 * working screen.
 */
package unnamed;

import online.belderio.stickfilm.StudioActivity;

public final class DrawListener {
    public final int kind;
    public final StudioActivity activity;

    public DrawListener(int kind, StudioActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onFrame(int frame, int frameCount) {
        activity.showProgress(frameCount > 0 ? frame * 100 / frameCount : -1, "Drawing your film");
    }
}
