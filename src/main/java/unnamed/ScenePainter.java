/*
 * The film's source factory for the drawn engines: given the export's Context it makes the painter
 * of kind 0 (manga, CaptionedSlideRenderer) or 3 (techcompare, SlideRenderer). The doodle (1) and
 * caseboard (2) shots are painted by this object itself: each frame shows its shot's picture fitted
 * on paper (doodle) or pinned on a cork board (caseboard), with the shot's fields drawn plainly on a
 * 1920-wide sheet as their times come. A doodle picture of ink on paper is drawn in the ink groups of
 * VoiceService.extractInkMask, each popping in at its VoiceService.computeOffsets time; the doodle's
 * overlays come at the times of VoiceService.buildOverlays, popping in with VoiceService.smoothstep,
 * the bubble drawn by LabelPainter and the hand's arrow by WaveIconDrawer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Works both as a factory and as a canvas layer: invoke returns a CaptionedSlideRenderer for kind
 * 0, a SlideRenderer for kind 3 and this object for the other kinds, whose draw then paints frame
 * by frame. draw finds the frame's shot, decodes its picture only when the shot changes, and for
 * doodles cuts it into ink groups once per shot. picture, pictureShot, ink and inkGroups form a
 * per-shot cache that release empties. The picture is fitted to the canvas, then the shot's fields
 * are drawn on a 1920-wide sheet scaled to the canvas, all through one shared PaintCache.
 */
public final class ScenePainter implements Function1, CanvasLayer {
    public final VideoExportJob film;
    /**
     * Shot specs indexed in step with film.getShots(); frames at or past its size get only their
     * picture.
     */
    public final ArrayList shots;
    public final int kind;
    private Bitmap picture;
    /**
     * -1 means nothing is cached, so the next draw decodes afresh.
     */
    private int pictureShot = -1;
    private MaskLayout ink;
    /**
     * One bitmap per ink mask, each the size of the mask grid; null means the picture is drawn
     * whole.
     */
    private Bitmap[] inkGroups;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final PaintCache paints = new PaintCache();

    public ScenePainter(VideoExportJob film, ArrayList shots, int kind) {
        this.film = film;
        this.shots = shots;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object context) {
        // The Context is used only by kinds 0 and 3.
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
        // Picks the first shot whose endFrame exceeds frameIndex, else the last: with end frames
        // 30 and 60, frame 45 gives shot 1 and frame 90 also gives shot 1. An empty list leaves
        // -1.
        List frames = film.getShots();
        int shot = frames.size() - 1;
        for (int index = 0; index < frames.size(); index++) {
            if (frameIndex < ((ShotItem) frames.get(index)).endFrame) {
                shot = index;
                break;
            }
        }
        // Cork brown for the caseboard, white otherwise; drawn before the empty check so even an
        // empty film clears the frame.
        canvas.drawColor(kind == 2 ? 0xFFB8865B : Color.WHITE);
        if (shot < 0) {
            return;
        }
        // On a shot change the old bitmaps are recycled before the new picture is decoded.
        if (shot != pictureShot) {
            release();
            picture = BitmapFactory.decodeFile(((ShotItem) frames.get(shot)).source.getPath());
            pictureShot = shot;
            if (kind == 1 && picture != null && shot < shots.size()) {
                cutInk();
            }
        }
        ShotItem item = (ShotItem) frames.get(shot);
        // Seconds into the shot: frame 75 of a shot starting at 60, at 30 frames a second, gives
        // 0.5.
        double time = (double) (frameIndex - item.startFrame) / film.getFrameRate();
        if (picture != null) {
            // Fits the whole picture: a 1000x1000 picture on a 1920x1080 canvas gets scale 1.08,
            // width 1080, left 420 and top 0.
            float scale = Math.min((float) canvas.getWidth() / picture.getWidth(), (float) canvas.getHeight() / picture.getHeight());
            float width = picture.getWidth() * scale;
            float height = picture.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2;
            float top = (canvas.getHeight() - height) / 2;
            // The caseboard pins the picture at its inner 80%, on a white card 6 units larger each
            // side, and shrinks the target rectangle to match.
            if (kind == 2) {
                canvas.drawRect(left + width * 0.1f - 6, top + height * 0.1f - 6, left + width * 0.9f + 6, top + height * 0.9f + 6, fill(Color.WHITE));
                left += width * 0.1f;
                top += height * 0.1f;
                width *= 0.8f;
                height *= 0.8f;
            }
            if (inkGroups == null) {
                canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), paint);
            } else {
                double[] offsets = VoiceService.computeOffsets((DoodleShot) shots.get(shot), inkGroups.length);
                for (int group = 0; group < inkGroups.length; group++) {
                    // A pop at or below zero means the group's time has not come, so it is
                    // skipped.
                    float pop = VoiceService.smoothstep(time - offsets[group], 0.0);
                    if (pop <= 0) continue;
                    int[] box = SlideRenderer.findBounds((byte[]) ink.masks.get(group), ink.width);
                    canvas.save();
                    // Scales around the centre of the group's box, taking box[0] and box[2] as
                    // first and last column and box[1] and box[3] as rows: columns 10 to 19 of a
                    // 100-wide mask centre 15% across the picture.
                    canvas.scale(pop, pop, left + width * (box[0] + box[2] + 1) / 2f / ink.width, top + height * (box[1] + box[3] + 1) / 2f / ink.height);
                    // Each group bitmap spans the whole mask grid, so it covers the full picture
                    // rectangle and only its inked pixels show.
                    canvas.drawBitmap(inkGroups[group], null, new RectF(left, top, left + width, top + height), paint);
                    canvas.restore();
                }
            }
        }
        if (shot >= shots.size()) {
            return;
        }
        // On a 1280x720 canvas the scale is about 0.667 and the sheet is 1080 high.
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

    // The spoken words so far along the bottom; section and time (when no clock shows it) along the
    // top; label, hand with its arrow, bubble, clock with its time, warnings, marks and stamp at the
    // times buildOverlays gives them.
    private void drawDoodle(Canvas canvas, DoodleShot shot, double time, float sheetHeight) {
        StringBuilder said = new StringBuilder();
        for (Object word : shot.words) {
            // Only words whose offset has passed are shown, joined by spaces.
            if (((DoodleWord) word).offset <= time) said.append(((DoodleWord) word).text).append(' ');
        }
        text(canvas, said.toString().trim(), 960, sheetHeight - 60, 64, Color.BLACK, Paint.Align.CENTER);
        if (shot.section.length() > 0) {
            // The tab grows 34 units per character; a new section takes the accent colour.
            canvas.drawRect(40, 30, 80 + shot.section.length() * 34, 120, fill(shot.newSection ? PaintCache.accentColor : Color.BLACK));
            text(canvas, shot.section, 60, 98, 60, Color.WHITE, Paint.Align.LEFT);
        }
        // The clock overlay shows the time itself.
        if (!shot.mark.equals("clock")) {
            text(canvas, shot.timeText, 1880, 100, 60, Color.BLACK, Paint.Align.RIGHT);
        }
        for (Object value : VoiceService.buildOverlays(shot, false)) {
            DoodleItem item = (DoodleItem) value;
            float pop = VoiceService.smoothstep(time - item.start, 0.0);
            if (pop <= 0) continue;
            canvas.save();
            switch (item.name) {
                case "label":
                    // Each overlay is scaled about its own anchor, so its pop grows it in place.
                    canvas.scale(pop, pop, 960, 180);
                    text(canvas, shot.label, 960, 200, 72, Color.BLACK, Paint.Align.CENTER);
                    break;
                case "hand":
                    canvas.scale(pop, pop, 1560, 320);
                    text(canvas, shot.hand, 1560, 330, 48, Color.DKGRAY, Paint.Align.CENTER);
                    break;
                case "arrow":
                    canvas.translate(1450, 350);
                    canvas.scale(2, 2);
                    // The arrow is not scaled by pop; its size argument goes from 40 at pop 0 to
                    // 100 at pop 1.
                    new WaveIconDrawer(40 + 60 * pop, paints).invoke(canvas);
                    break;
                case "bubble":
                    canvas.scale(pop, pop, 620, 480);
                    new LabelPainter(760, 560, 8f, paints, 300, 640, 360, 50f, Collections.singletonList(shot.bubble)).invoke(canvas);
                    break;
                case "clock":
                    canvas.scale(pop, pop, 1600, 760);
                    canvas.drawCircle(1600, 760, 110, fill(Color.WHITE));
                    canvas.drawCircle(1600, 760, 110, stroke(Color.BLACK, 10));
                    hand(canvas, shot.clockFirst, 55);
                    hand(canvas, shot.clockSecond, 90);
                    break;
                case "time":
                    canvas.scale(pop, pop, 1600, 920);
                    text(canvas, shot.timeText, 1600, 940, 64, PaintCache.accentColor, Paint.Align.CENTER);
                    break;
                case "warn":
                    // Warning signs are spaced 200 apart by index: 0 at 300, 1 at 500.
                    float x = 300 + item.index * 200;
                    canvas.scale(pop, pop, x, 340);
                    Path sign = new Path();
                    sign.moveTo(x, 270);
                    sign.lineTo(x + 80, 410);
                    sign.lineTo(x - 80, 410);
                    sign.close();
                    canvas.drawPath(sign, fill(PaintCache.accentColor));
                    text(canvas, "!", x, 395, 100, Color.WHITE, Paint.Align.CENTER);
                    break;
                // Both names draw the shot's mark.
                case "q":
                case "marks":
                    canvas.scale(pop, pop, 420, 560);
                    text(canvas, shot.mark, 420, 620, 200, PaintCache.accentColor, Paint.Align.CENTER);
                    break;
                case "stamp":
                    canvas.scale(pop, pop, 480, sheetHeight / 2);
                    // The stamp tilts 12 degrees anticlockwise about its centre at mid-sheet.
                    canvas.rotate(-12, 480, sheetHeight / 2);
                    canvas.drawRect(220, sheetHeight / 2 - 80, 740, sheetHeight / 2 + 40, stroke(PaintCache.accentColor, 12));
                    text(canvas, shot.stamp, 480, sheetHeight / 2, 80, PaintCache.accentColor, Paint.Align.CENTER);
                    break;
            }
            canvas.restore();
        }
    }

    // A clock hand from the centre at the given angle, in degrees clockwise from twelve.
    private void hand(Canvas canvas, float degrees, float length) {
        double angle = Math.toRadians(degrees);
        // Sine for x and minus cosine for y put 0 degrees at twelve and 90 at three: 90 degrees
        // with length 55 ends at (1655, 760).
        canvas.drawLine(1600, 760, 1600 + length * (float) Math.sin(angle), 760 - length * (float) Math.cos(angle), stroke(Color.BLACK, 10));
    }

    // Cuts the shot's picture into its ink groups, in the reduced grid of the masks; a picture that is
    // not ink on paper keeps inkGroups null and is drawn whole.
    private void cutInk() {
        ink = VoiceService.extractInkMask(picture);
        if (ink == null) return;
        // Scaling the picture to the mask grid makes each pixel index match its mask index.
        Bitmap small = Bitmap.createScaledBitmap(picture, ink.width, ink.height, true);
        int[] pixels = new int[ink.width * ink.height];
        small.getPixels(pixels, 0, ink.width, 0, 0, ink.width, ink.height);
        // createScaledBitmap may hand back the picture itself when sizes already match, and that
        // one must stay alive.
        if (small != picture) small.recycle();
        inkGroups = new Bitmap[ink.masks.size()];
        for (int group = 0; group < inkGroups.length; group++) {
            byte[] mask = (byte[]) ink.masks.get(group);
            int[] cut = new int[pixels.length];
            // Pixels outside the group's mask become fully transparent.
            for (int index = 0; index < cut.length; index++) cut[index] = mask[index] != 0 ? pixels[index] : 0;
            inkGroups[group] = Bitmap.createBitmap(cut, ink.width, ink.height, Bitmap.Config.ARGB_8888);
        }
    }

    // Tab, kind text (title, word, name, script), caption, tags, then the card, arrows, sticky note and
    // stamp at their times; the last shot's wall shows every shot's picture.
    private void drawCase(Canvas canvas, CaseShot shot, double time, float sheetHeight, boolean last) {
        canvas.drawRect(40, 20, 120 + shot.tab.length() * 34, 100, fill(0xFFF2E3B3));
        text(canvas, shot.tab, 70, 80, 52, Color.BLACK, Paint.Align.LEFT);
        // The final wall lays out every shot's picture four to a row, 420 apart across and 300
        // down: index 5 sits at (580, 480). Each is decoded and recycled within this frame.
        if (shot.kind.equals("wall") && last) {
            List frames = film.getShots();
            for (int index = 0; index < frames.size(); index++) {
                Bitmap small = BitmapFactory.decodeFile(((ShotItem) frames.get(index)).source.getPath());
                if (small == null) continue;
                float x = 160 + (index % 4) * 420, y = 180 + (index / 4) * 300;
                canvas.drawRect(x - 8, y - 8, x + 368, y + 218, fill(Color.WHITE));
                canvas.drawBitmap(small, null, new RectF(x, y, x + 360, y + 210), paint);
                small.recycle();
            }
        }
        // Title shots show their title, word shots their word; other kinds pass an empty string,
        // which text skips.
        text(canvas, shot.kind.equals("title") ? shot.title : shot.kind.equals("word") ? shot.word : "", 960, sheetHeight / 2, 140, Color.WHITE, Paint.Align.CENTER);
        text(canvas, shot.kind.equals("title") ? shot.subtitle : shot.name, 960, sheetHeight / 2 + 110, 64, Color.WHITE, Paint.Align.CENTER);
        text(canvas, shot.script, 960, sheetHeight / 2 + 200, 48, Color.WHITE, Paint.Align.CENTER);
        text(canvas, shot.caption, 960, sheetHeight - 50, 60, Color.WHITE, Paint.Align.CENTER);
        // Tags run leftward from 1860, each 30 units per character plus 40, with a 20-unit gap:
        // "news" spans 1700 to 1860 and the next ends at 1680.
        float tagX = 1860;
        for (Object tag : shot.tags) {
            float tagWidth = ((String) tag).length() * 30 + 40;
            canvas.drawRect(tagX - tagWidth, 30, tagX, 100, fill(Color.WHITE));
            text(canvas, (String) tag, tagX - tagWidth / 2, 82, 48, Color.BLACK, Paint.Align.CENTER);
            tagX -= tagWidth + 20;
        }
        // The card appears only once its time is reached.
        if (shot.card != null && time >= shot.cardAt) {
            canvas.drawRect(1320, 200, 1860, 520, fill(Color.WHITE));
            text(canvas, shot.card.small, 1350, 260, 44, Color.DKGRAY, Paint.Align.LEFT);
            text(canvas, shot.card.big, 1350, 360, 80, Color.BLACK, Paint.Align.LEFT);
            text(canvas, shot.card.red, 1350, 460, 60, PaintCache.accentColor, Paint.Align.LEFT);
        }
        for (Object value : shot.arrows) {
            CaseArrow arrow = (CaseArrow) value;
            if (time < arrow.at) continue;
            // The target is given as fractions of the sheet; the label's start sits 400 across and
            // 250 down or up toward the centre: toX 0.25 gives 480 and a start at 880.
            float toX = arrow.toX * 1920, toY = arrow.toY * sheetHeight;
            float fromX = toX < 960 ? toX + 400 : toX - 400, fromY = toY < sheetHeight / 2 ? toY + 250 : toY - 250;
            canvas.drawLine(fromX, fromY, toX, toY, stroke(PaintCache.accentColor, 10));
            canvas.drawCircle(toX, toY, 16, fill(PaintCache.accentColor));
            // The label goes below the start point when the start lies below the target, otherwise
            // above it.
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
        // Empty strings draw nothing, so callers may pass "" for absent fields.
        if (text.length() == 0) return;
        Paint paint = paints.textPaint(paints.typeface, size, align);
        // The text paint is shared, so its colour is set on every call after textPaint configures
        // it.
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
        // Recycles the decoded picture and ink bitmaps and clears the cache; draw calls this on
        // each shot change.
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
        if (inkGroups != null) {
            for (Bitmap group : inkGroups) group.recycle();
            inkGroups = null;
        }
        ink = null;
        pictureShot = -1;
    }
}
