/*
 * The export effect of a film with no engine renderer: each shot's picture, fitted on white, with
 * the caption lines of that moment at the bottom.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Size;

import androidx.media3.common.Effect;

import java.util.ArrayList;

public final class LayerRenderer implements Effect, CanvasLayer {
    public final VideoExportJob film;
    private final ScenePainter pictures;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LayerRenderer(VideoExportJob film) {
        this.film = film;
        this.pictures = new ScenePainter(film, new ArrayList(), 1);
    }

    @Override
    public void draw(Canvas canvas, int frame) {
        pictures.draw(canvas, frame);
        double seconds = (double) frame / film.getFrameRate();
        text.setTextSize(canvas.getHeight() / 18f);
        text.setTextAlign(Paint.Align.CENTER);
        for (CaptionLine caption : film.getLayers()) {
            if (seconds >= caption.start && seconds < caption.end) {
                float x = canvas.getWidth() / 2f;
                float y = canvas.getHeight() * 0.92f;
                text.setStyle(Paint.Style.STROKE);
                text.setStrokeWidth(text.getTextSize() / 6f);
                text.setColor(Color.BLACK);
                canvas.drawText(caption.text, x, y, text);
                text.setStyle(Paint.Style.FILL);
                text.setColor(Color.WHITE);
                canvas.drawText(caption.text, x, y, text);
            }
        }
    }

    @Override
    public Size configure(int inputWidth, int inputHeight) {
        return new Size(film.getWidth(), film.getHeight());
    }

    @Override
    public void release() {
        pictures.release();
    }
}
