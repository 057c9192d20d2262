/*
 * One shot of a film being exported: its picture, its frames [startFrame, endFrame), its camera
 * move, and the clip that plays instead of the picture when there is one.
 */
package unnamed;

import java.io.File;

public final class ShotItem {
    public final File source;
    public final int startFrame;
    public final int endFrame;
    public final String move;
    public final File clip;

    public ShotItem(File source, int startFrame, int endFrame, String move, File clip) {
        this.source = source;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.move = move;
        this.clip = clip;
    }
}
