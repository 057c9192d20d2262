/*
 * The export effect that draws each frame of the film through the engine's own renderer.
 */
package unnamed;

import android.graphics.Canvas;
import android.util.Size;

import androidx.media3.common.Effect;

public final class SourceRenderer implements Effect, CanvasLayer {
    public final VideoExportJob film;
    public final CanvasLayer source;

    public SourceRenderer(VideoExportJob film, CanvasLayer source) {
        this.film = film;
        this.source = source;
    }

    @Override
    public void draw(Canvas canvas, int frame) {
        source.draw(canvas, frame);
    }

    @Override
    public Size configure(int inputWidth, int inputHeight) {
        return new Size(film.getWidth(), film.getHeight());
    }

    @Override
    public void release() {
        source.release();
    }
}
