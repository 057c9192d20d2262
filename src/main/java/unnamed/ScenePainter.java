/*
 * The film's source factory for the drawn engines: given the export's Context it makes the painter
 * of kind 0 (manga, CaptionedSlideRenderer) or 3 (techcompare, SlideRenderer). The doodle (1) and
 * caseboard (2) shots are painted by this object itself: each frame shows its shot's picture fitted
 * on paper (doodle) or pinned on a cork board (caseboard), with the shot's fields drawn plainly on a
 * 1920-wide sheet as their times come: the doodle's bubble with LabelPainter.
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
    private final PaintCache paints = new PaintCache();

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
        canvas.drawColor(kind == 2 ? 0xFFB8865B : Color.WHITE);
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
            if (kind == 2) {
                canvas.drawRect(left + width * 0.1f - 6, top + height * 0.1f - 6, left + width * 0.9f + 6, top + height * 0.9f + 6, fill(Color.WHITE));
                left += width * 0.1f;
                top += height * 0.1f;
                width *= 0.8f;
                height *= 0.8f;
            }
            canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), paint);
        }
        if (shot >= shots.size()) {
            return;
        }
        ShotItem item = (ShotItem) frames.get(shot);
        double time = (double) (frameIndex - item.startFrame) / film.getFrameRate();
        float scale = canvas.getWidth() / 1920f;
        float sheetHeight = canvas.getHeight() / scale;
        canvas.save();
        canvas.scale(scale, scale);
        if (kind == 1) {
            drawDoodle(canvas, (DoodleShot) shots.get(shot), time, sheetHeight);
        } else if (kind == 2) {
            drawCase(canvas, (CaseShot) shots.get(shot), time, sheetHeight, shot == shots.size() - 1);
        }
        canvas.restore();
    }

    // The spoken words so far along the bottom; section, time and clock along the top; label, stamp,
    // bubble, mark and hand from the shot's reveal time on.
    private void drawDoodle(Canvas canvas, DoodleShot shot, double time, float sheetHeight) {
        StringBuilder said = new StringBuilder();
        for (Object word : shot.words) {
            if (((DoodleWord) word).start <= time) said.append(((DoodleWord) word).text).append(' ');
        }
        text(canvas, said.toString().trim(), 960, sheetHeight - 60, 64, Color.BLACK, Paint.Align.CENTER);
        if (shot.section.length() > 0) {
            canvas.drawRect(40, 30, 80 + shot.section.length() * 34, 120, fill(shot.newSection ? PaintCache.accentColor : Color.BLACK));
            text(canvas, shot.section, 60, 98, 60, Color.WHITE, Paint.Align.LEFT);
        }
        text(canvas, shot.time, 1880, 100, 60, Color.BLACK, Paint.Align.RIGHT);
        if (time < shot.at) {
            return;
        }
        text(canvas, shot.label, 960, 200, 72, Color.BLACK, Paint.Align.CENTER);
        text(canvas, shot.hand, 1500, sheetHeight - 200, 48, Color.DKGRAY, Paint.Align.CENTER);
        if (shot.mark.length() > 0) {
            canvas.drawCircle(1400, sheetHeight / 2, 140, stroke(PaintCache.accentColor, 12));
            text(canvas, shot.mark, 1400, sheetHeight / 2 + 20, 56, PaintCache.accentColor, Paint.Align.CENTER);
        }
        if (shot.stamp.length() > 0) {
            canvas.save();
            canvas.rotate(-12, 480, sheetHeight / 2);
            canvas.drawRect(220, sheetHeight / 2 - 80, 740, sheetHeight / 2 + 40, stroke(PaintCache.accentColor, 12));
            text(canvas, shot.stamp, 480, sheetHeight / 2, 80, PaintCache.accentColor, Paint.Align.CENTER);
            canvas.restore();
        }
        if (shot.bubble.length() > 0) {
            new LabelPainter(760, 560, 8f, paints, 300, 640, 360, 50f, java.util.Collections.singletonList(shot.bubble)).invoke(canvas);
        }
    }

    // Tab, kind text (title, word, name, script), caption, tags, then the card, arrows, sticky note and
    // stamp at their times; the last shot's wall shows every shot's picture.
    private void drawCase(Canvas canvas, CaseShot shot, double time, float sheetHeight, boolean last) {
        canvas.drawRect(40, 20, 120 + shot.tab.length() * 34, 100, fill(0xFFF2E3B3));
        text(canvas, shot.tab, 70, 80, 52, Color.BLACK, Paint.Align.LEFT);
        if (shot.kind.equals("wall") && last) {
            List frames = film.getFrames();
            for (int index = 0; index < frames.size(); index++) {
                Bitmap small = BitmapFactory.decodeFile(((ShotItem) frames.get(index)).source.getPath());
                if (small == null) continue;
                float x = 160 + (index % 4) * 420, y = 180 + (index / 4) * 300;
                canvas.drawRect(x - 8, y - 8, x + 368, y + 218, fill(Color.WHITE));
                canvas.drawBitmap(small, null, new RectF(x, y, x + 360, y + 210), paint);
                small.recycle();
            }
        }
        text(canvas, shot.kind.equals("title") ? shot.title : shot.kind.equals("word") ? shot.word : "", 960, sheetHeight / 2, 140, Color.WHITE, Paint.Align.CENTER);
        text(canvas, shot.kind.equals("title") ? shot.subtitle : shot.name, 960, sheetHeight / 2 + 110, 64, Color.WHITE, Paint.Align.CENTER);
        text(canvas, shot.caption, 960, sheetHeight - 50, 60, Color.WHITE, Paint.Align.CENTER);
        float tagX = 1860;
        for (Object tag : shot.tags) {
            float tagWidth = ((String) tag).length() * 30 + 40;
            canvas.drawRect(tagX - tagWidth, 30, tagX, 100, fill(Color.WHITE));
            text(canvas, (String) tag, tagX - tagWidth / 2, 82, 48, Color.BLACK, Paint.Align.CENTER);
            tagX -= tagWidth + 20;
        }
        if (shot.card != null && time >= shot.cardAt) {
            canvas.drawRect(1320, 200, 1860, 520, fill(Color.WHITE));
            text(canvas, shot.card.small, 1350, 260, 44, Color.DKGRAY, Paint.Align.LEFT);
            text(canvas, shot.card.big, 1350, 360, 80, Color.BLACK, Paint.Align.LEFT);
            text(canvas, shot.card.red, 1350, 460, 60, PaintCache.accentColor, Paint.Align.LEFT);
        }
        for (Object value : shot.arrows) {
            CaseArrow arrow = (CaseArrow) value;
            if (time < arrow.at) continue;
            float toX = arrow.toX * 1920, toY = arrow.toY * sheetHeight;
            float fromX = toX < 960 ? toX + 400 : toX - 400, fromY = toY < sheetHeight / 2 ? toY + 250 : toY - 250;
            canvas.drawLine(fromX, fromY, toX, toY, stroke(PaintCache.accentColor, 10));
            canvas.drawCircle(toX, toY, 16, fill(PaintCache.accentColor));
            text(canvas, arrow.text, fromX, fromY + (fromY > toY ? 60 : -20), 56, Color.WHITE, Paint.Align.CENTER);
        }
        if (shot.sticky.length() > 0 && time >= shot.stickyAt) {
            canvas.drawRect(80, sheetHeight - 420, 460, sheetHeight - 140, fill(0xFFFFEB3B));
            text(canvas, shot.sticky, 270, sheetHeight - 270, 52, Color.BLACK, Paint.Align.CENTER);
        }
        if (shot.stamp.length() > 0 && time >= shot.stampAt) {
            canvas.save();
            canvas.rotate(-12, 1500, sheetHeight - 260);
            canvas.drawRect(1220, sheetHeight - 340, 1780, sheetHeight - 200, stroke(PaintCache.accentColor, 12));
            text(canvas, shot.stamp, 1500, sheetHeight - 240, 84, PaintCache.accentColor, Paint.Align.CENTER);
            canvas.restore();
        }
    }

    private void text(Canvas canvas, String text, float x, float y, float size, int color, Paint.Align align) {
        if (text.length() == 0) return;
        Paint paint = paints.textPaint(paints.typeface, size, align);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }

    private Paint fill(int color) {
        return paints.fillPaint(color);
    }

    private Paint stroke(int color, float width) {
        return paints.strokePaint(color, width);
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
