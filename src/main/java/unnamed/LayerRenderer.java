/*
 * The export effect of a film with no engine renderer: each shot's picture, filling the frame with
 * its camera move, and the captions of that moment: the job's caption sheet drawn by CaptionTrack,
 * or else the caption lines at the bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Size;

import androidx.media3.common.Effect;

import java.util.List;

/**
 * Draws a whole film frame onto a canvas: the current shot's picture first, then captions over it.
 * toGlShaderProgram keeps the context and returns this object, and configure fixes the output to
 * the film's size. Only the current shot's picture is kept decoded, tagged by pictureShot. The
 * caption track and its bitmap are made lazily at the first frame that has a caption sheet.
 * release() recycles the picture so the next draw decodes it again.
 */
public final class LayerRenderer implements Effect, CanvasLayer {
    public final VideoExportJob film;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap picture;
    /**
     * -1 means no picture is decoded, so the next drawShot decodes one.
     */
    private int pictureShot = -1;
    /**
     * Set in toGlShaderProgram; CaptionTrack is built with it, so that call must come before the
     * first draw that has a caption sheet.
     */
    private Context context;
    private CaptionTrack track;
    private Bitmap captions;

    public LayerRenderer(VideoExportJob film) {
        this.film = film;
    }

    @Override
    public void draw(Canvas canvas, int frame) {
        drawShot(canvas, frame);
        // For example, frame 45 at 30 fps is 1.5 s.
        double seconds = (double) frame / film.getFrameRate();
        if (film.getCaptionSheet() != null) {
            // The track and its bitmap are sized from the first canvas drawn.
            if (track == null) {
                track = new CaptionTrack(context, canvas.getWidth(), canvas.getHeight(), film.getCaptionSheet());
                captions = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The track paints into the offscreen bitmap, which is then laid over the picture. The
            // return skips the plain caption lines.
            track.draw(captions, seconds, 0f, 0f);
            canvas.drawBitmap(captions, 0f, 0f, null);
            return;
        }
        // A 1080-pixel-high frame gives 60-pixel text and, below, a 10-pixel outline.
        text.setTextSize(canvas.getHeight() / 18f);
        text.setTextAlign(Paint.Align.CENTER);
        for (CaptionLine caption : film.getCaptions()) {
            // Start is inclusive and end exclusive, so back-to-back captions never both show on
            // their shared frame.
            if (seconds >= caption.start && seconds < caption.end) {
                float x = canvas.getWidth() / 2f;
                float y = canvas.getHeight() * 0.92f;
                // The black stroke is drawn first and the white fill over it, leaving a black
                // outline around the letters.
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

    // The shot's picture covers the frame; zoom_in / zoom_out scale it by up to 15 % over the shot,
    // pan_left / pan_right / pan_up / pan_down slide the enlarged picture; any other move stands still.
    private void drawShot(Canvas canvas, int frame) {
        List<ShotItem> frames = film.getShots();
        // Frames past the last endFrame keep the last shot; an empty shot list leaves -1 and a
        // plain white frame.
        int shot = frames.size() - 1;
        for (int index = 0; index < frames.size(); index++) {
            if (frame < frames.get(index).endFrame) {
                shot = index;
                break;
            }
        }
        canvas.drawColor(Color.WHITE);
        if (shot < 0) {
            return;
        }
        ShotItem item = frames.get(shot);
        // A picture is decoded only when the shot changes.
        if (shot != pictureShot) {
            release();
            picture = BitmapFactory.decodeFile(item.source.getPath());
            pictureShot = shot;
        }
        // A failed decode leaves the white background.
        if (picture == null) {
            return;
        }
        // With startFrame 0 and endFrame 31 the divisor is 30, so frame 30 gives progress 1. The
        // max(1, …) keeps one- and two-frame shots from dividing by zero or less.
        float progress = Math.max(0f, Math.min(1f, (frame - item.startFrame) / (float) Math.max(1, item.endFrame - item.startFrame - 1)));
        String move = item.move;
        float zoom = move.equals("zoom_in") ? 1f + 0.15f * progress : move.equals("zoom_out") ? 1.15f - 0.15f * progress
                : move.startsWith("pan_") ? 1.15f : 1f;
        // The larger ratio makes the picture cover the frame. A 1000x1000 picture on a 1920x1080
        // canvas scales by 1.92 to 1920x1920, leaving spareY 840.
        float scale = zoom * Math.max((float) canvas.getWidth() / picture.getWidth(), (float) canvas.getHeight() / picture.getHeight());
        float width = picture.getWidth() * scale;
        float height = picture.getHeight() * scale;
        float spareX = width - canvas.getWidth();
        float spareY = height - canvas.getHeight();
        // Offsets are zero or negative. pan_left goes from 0 to -spareX as progress rises, and any
        // other move stays centred at half the spare room.
        float left = move.equals("pan_left") ? -spareX * progress : move.equals("pan_right") ? -spareX * (1f - progress) : -spareX / 2;
        float top = move.equals("pan_up") ? -spareY * progress : move.equals("pan_down") ? -spareY * (1f - progress) : -spareY / 2;
        canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), paint);
    }

    @Override
    public Effect toGlShaderProgram(Context context, boolean useHdr) {
        this.context = context;
        return this;
    }

    @Override
    public Size configure(int inputWidth, int inputHeight) {
        // The output size is the film's, whatever the input size.
        return new Size(film.getWidth(), film.getHeight());
    }

    @Override
    public void release() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
        pictureShot = -1;
    }
}
