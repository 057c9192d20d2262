/*
 * The film's source factory for the drawn engines: given the export's Context it makes the painter
 * of kind 0 (manga, CaptionedSlideRenderer) or 3 (techcompare, SlideRenderer). The doodle (1) and
 * caseboard (2) shots are painted by this object itself as plain pictures: each frame shows its
 * shot's picture fitted on white.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ScenePainter implements Function1, CanvasLayer {
    public final VideoExportJob film;
    public final ArrayList shots;
    public final int kind;
    private Bitmap picture;
    private int pictureShot = -1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ScenePainter(VideoExportJob film, ArrayList shots, int kind) {
        this.film = film;
        this.shots = shots;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object context) {
        switch (kind) {
            case 0:
                return new CaptionedSlideRenderer((Context) context, film, shots);
            case 3:
                return new SlideRenderer((Context) context, film, shots);
            default:
                return this;
        }
    }

    @Override
    public void draw(Canvas canvas, int frameIndex) {
        List frames = film.getFrames();
        int shot = frames.size() - 1;
        for (int index = 0; index < frames.size(); index++) {
            if (frameIndex < ((ShotItem) frames.get(index)).endFrame) {
                shot = index;
                break;
            }
        }
        canvas.drawColor(Color.WHITE);
        if (shot < 0) {
            return;
        }
        if (shot != pictureShot) {
            release();
            picture = BitmapFactory.decodeFile(((ShotItem) frames.get(shot)).source.getPath());
            pictureShot = shot;
        }
        if (picture != null) {
            float scale = Math.min((float) canvas.getWidth() / picture.getWidth(), (float) canvas.getHeight() / picture.getHeight());
            float width = picture.getWidth() * scale;
            float height = picture.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2;
            float top = (canvas.getHeight() - height) / 2;
            canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), paint);
        }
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
