/*
 * Renders one frame of a captioned picture slideshow onto a Canvas. The constructor picks a
 * 1920x1080 or 1080x1920 design space from the output size, splits every scene's timed words into
 * short caption lines, and builds a bottom shading strip for landscape. draw finds the shot that
 * covers the frame and keeps only that shot's bitmap decoded. It then paints either an intro title
 * card, or the zoomed picture with arrow labels, corner tags, a shaking keyword box, a badge and
 * word-by-word captions. The helper methods share textPaint, shapePaint and rect, so each drawing
 * step sets up the paint it needs before it draws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CaptionedSlideRenderer implements CanvasLayer {
    /**
     * Red used for pill borders, the keyword box and text, highlighted corner tags and highlighted
     * caption words.
     */
    public static final int HIGHLIGHT_COLOR = Color.rgb(255, 38, 38);

    public final VideoExportJob film;
    public final ArrayList contents;
    public final boolean landscape;
    public final float designWidth;
    public final float designHeight;
    public final float scale;
    public final float topOffset;
    public final float viewWidth;
    public final float viewHeight;
    public final float textBaseline;
    public final int wordsPerLine;
    public final ArrayList wrappedLines;
    public final Typeface condensedFont;
    public final float textScaleX;
    public final Typeface titleFont;
    public final Paint textPaint;
    public final Paint shapePaint;
    public final Paint bitmapPaint;
    public final Matrix matrix;
    public final Path arrowPath;
    public final RectF rect;
    /**
     * Index into film.shots of the shot whose picture is held in currentBitmap; -1 means
     * nothing is held.
     */
    public int currentIndex;
    public Bitmap currentBitmap;
    /**
     * Null in portrait, where no shading strip is built.
     */
    public final Bitmap vignette;

    public CaptionedSlideRenderer(Context context, VideoExportJob film, ArrayList contents) {
        this.film = film;
        this.contents = contents;
        
        // A square output counts as portrait, because the test is strictly greater.
        this.landscape = film.getWidth() > film.getHeight();
        this.designWidth = landscape ? 1920f : 1080f;
        this.designHeight = landscape ? 1080f : 1920f;
        // All drawing happens in design units and is scaled once per frame; a 1280x720 output
        // gives 1280 / 1920 = 0.667, a 1080x1920 output gives 1.0.
        this.scale = (float)film.getWidth() / designWidth;
        
        // In portrait the picture area runs from y = 280 to 280 + 940 = 1220, leaving room below
        // for captions; in landscape it fills the whole frame.
        float safeTop = landscape ? 0f : 280f;
        
        this.topOffset = safeTop;
        this.viewWidth = designWidth;
        this.viewHeight = landscape ? designHeight : 940f;
        // Vertical centre of the caption line, passed to drawCenteredText: 905 in landscape, 1390
        // in portrait.
        this.textBaseline = landscape ? 890f + 15f : 1345f + 45f;
        // Used as the number of words per caption line: 3 in landscape, 2 in portrait.
        this.wordsPerLine = landscape ? 3 : 2;

        // Split each scene's words into caption lines, breaking after wordsPerLine words or at punctuation.
        ArrayList linesPerScene = new ArrayList(CollectionsKt.collectionSizeOrDefault(contents, 10));
        Iterator sceneIter = contents.iterator();
        while(sceneIter.hasNext()) {
            MangaSceneSpec scene = (MangaSceneSpec) sceneIter.next();
            int maxWords = this.wordsPerLine;
            
            Iterable words = scene.words;
            ArrayList captionLines = new ArrayList();
            ArrayList currentLine = new ArrayList();
            
            Iterator wordIter = words.iterator();
            while(wordIter.hasNext()) {
                TimedWord word = (TimedWord) wordIter.next();
                currentLine.add(word);
                // Landscape example: "Hello, my good friend" becomes ["HELLO,"] and then ["my",
                // "good", "friend"], because the comma closes the first line early and the word
                // count closes the second.
                if (currentLine.size() >= maxWords || 
                    word.text.endsWith(".") || word.text.endsWith(",") || 
                    word.text.endsWith("!") || word.text.endsWith("?") || 
                    word.text.endsWith("।")) {
                    captionLines.add(currentLine);
                    currentLine = new ArrayList();
                }
            }
            
            // Keeps trailing words that did not reach the limit. Every stored line holds at least
            // one word, which draw relies on when it reads line.get(0).
            if(!currentLine.isEmpty()) {
                captionLines.add(currentLine);
            }
            linesPerScene.add(captionLines);
        }

        this.wrappedLines = linesPerScene;
        
        FontConfig font = FontProvider.INSTANCE.loadHeavyFont(context);
        this.condensedFont = font.typeface;
        // setupPaint applies this horizontal stretch only when the condensed typeface is in use.
        this.textScaleX = font.substituted ? 1.02f : 1.18f;
        
        Typeface titleTypeface;
        // If the bundled title font cannot be loaded, a bold system condensed face is used
        // instead.
        try {
            titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Anton.ttf");
        } catch (Exception e) {
            titleTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        this.titleFont = titleTypeface;

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        
        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.matrix = new Matrix();
        this.arrowPath = new Path();
        this.rect = new RectF();
        // -1 forces a decode on the first draw call, whatever frame is asked for.
        this.currentIndex = -1;

        // Vertical gradient darkening the bottom of landscape frames.
        int stripHeight = 360;
        Bitmap strip = null;
        if(landscape) {
            strip = Bitmap.createBitmap(1, stripHeight, Bitmap.Config.ARGB_8888);
            for(int y = 0; y < stripHeight; y++) {
                double fraction = (double)y / (stripHeight - 1);
                // Alpha grows as (y / 359)^1.6 from 0 at the top to 235 at the bottom; near the
                // middle, at y = 180, it is about 77.
                int alpha = (int)(235.0D * Math.pow(fraction, 1.6D));
                strip.setPixel(0, y, Color.argb(alpha, 0, 0, 0));
            }
        }
        this.vignette = strip;
    }

    // Ease-out cubic on a value clamped to [0, 1].
    public static double easeOutCubic(double progress) {
        // Clamping first keeps pop animations stable for negative or large inputs: 0.5 gives 1 -
        // 0.125 = 0.875.
        return 1.0 - Math.pow(1.0 - Math.max(0.0, Math.min(1.0, progress)), 3.0);
    }

    // Maps a point given relative to the bitmap onto the picture area, kept inside a margin.
    public static final Pair slideCoords(CaptionedSlideRenderer renderer, Bitmap bitmap, float bitmapScale, float relX, float relY) {
        // x and y scale the offset from the bitmap centre by the drawn scale and add it to the
        // picture-area centre. The results are then clamped 110 units from the sides and 40 from
        // the top and bottom.
        float viewW = renderer.viewWidth;
        float x = (relX - 0.5f) * bitmap.getWidth() * bitmapScale + (viewW / 2f + 0f);
        float top = renderer.topOffset;
        float viewH = renderer.viewHeight;
        // Example: relX 0 on a 1000-wide bitmap drawn at scale 2 in landscape gives x = -0.5 *
        // 2000 + 960 = -40, which the clamp below turns into 110.
        float y = (relY - 0.5f) * bitmap.getHeight() * bitmapScale + (viewH / 2f + top);
        Float clampedX = Math.min(Math.max(x, 110f), 0f + viewW - 110f);
        Float clampedY = Math.min(Math.max(y, top + 40f), top + viewH - 40f);
        return new Pair(clampedX, clampedY);
    }

    @Override
    public void release() {
        // The cached picture is recycled and forgotten, so a later draw must decode it again.
        if(currentBitmap != null) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        if(vignette != null) {
            vignette.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas, int frame) {
        List shots = film.getShots();
        int imgIndex = -1;
        int i = 0;
        // Picks the first shot whose endFrame is past the frame. With endFrames 30, 60 and 90,
        // frame 45 selects index 1.
        for(Iterator it = shots.iterator(); it.hasNext(); ++i) {
            ShotItem item = (ShotItem)it.next();
            if(frame < item.endFrame) {
                imgIndex = i;
                break;
            }
        }

        // Frames past the last endFrame keep showing the last shot.
        if(imgIndex < 0) {
            imgIndex = shots.size() - 1;
        }

        // Only one decoded bitmap is kept; the old one is recycled and forgotten before a different
        // shot is decoded, so a failed decode leaves nothing cached.
        if(imgIndex != currentIndex) {
            if(currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            currentIndex = -1;

            Bitmap decoded = BitmapFactory.decodeFile(((ShotItem)shots.get(imgIndex)).source.getPath());
            // An unreadable picture ends the render with a message naming it.
            if (decoded == null) {
                Assertions.reportError("Picture " + (imgIndex + 1) + " could not be read.");
                return;
            }
            currentBitmap = decoded;
            currentIndex = imgIndex;
        }

        // When there are fewer scenes than shots, the last scene supplies content for the extra
        // shots.
        MangaSceneSpec content = (MangaSceneSpec) contents.get(Math.min(imgIndex, contents.size() - 1));
        ShotItem shot = (ShotItem) shots.get(imgIndex);
        
        // Seconds since the shot started, never negative. At 30 fps, frame 75 of a shot starting
        // at frame 60 gives 0.5.
        double shotTime = (double) Math.max(frame - shot.startFrame, 0) / film.getFrameRate();
        
        double imgDuration = content.duration;
        double appearStart = -1.0;
        if (content.introTitle.length() > 0) {
            // The intro card lasts 35% of the scene but at most 1.1 s: a 2 s scene gives 0.7 s, a
            // 5 s scene gives 1.1 s. Without an intro title appearStart stays -1, and the picture
            // branch is always taken.
            appearStart = Math.min(1.1, imgDuration * 0.35);
        }
        
        canvas.save();
        // Everything below is drawn in design units; the matching restore is the last call of
        // draw.
        canvas.scale(scale, scale);
        canvas.drawColor(Color.BLACK);

        if(shotTime < appearStart) {
            double revealProgress = Math.max(0.0, Math.min(1.0, shotTime / 0.18));
            // The title grows with an ease-out over the first 0.18 s, from 60% to 100% of its
            // size: 90 to 150 in landscape.
            float reveal = (float)(1.0 - Math.pow(1.0 - revealProgress, 3.0));
            
            float cx = designWidth / 2f;
            float cy = designHeight / 2f - (landscape ? 40 : 120);
            
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setColor(Color.rgb(55, 55, 55));
            shapePaint.setStrokeWidth(6f);
            
            // 36 rays, one every 10 degrees with a 0.1 rad offset. Their inner ends cycle through
            // radii 260, 290 and 320, and every ray reaches 1400 units, past the frame edge.
            for(int ray = 0; ray < 36; ray++) {
                float rStart = 260f + (ray % 3) * 30;
                double angle = (float)((Math.PI * ray) / 18.0 + 0.1);
                float sx = cx + rStart * (float)Math.cos(angle);
                float sy = cy + rStart * (float)Math.sin(angle);
                float ex = cx + 1400f * (float)Math.cos(angle);
                float ey = cy + 1400f * (float)Math.sin(angle);
                canvas.drawLine(sx, sy, ex, ey, shapePaint);
            }

            drawLabel(canvas, content.introTitle, cx, cy, (landscape ? 150 : 140) * (0.6f + 0.4f * reveal));
            
            // The subtitle appears only after 0.2 s, below the title pill.
            if (content.introSubtitle.length() > 0 && shotTime > 0.2) {
                setupPaint(condensedFont, landscape ? 64f : 60f, Color.WHITE);
                String upper = content.introSubtitle.toUpperCase(Locale.ROOT);
                drawCenteredText(canvas, upper, cx, cy + 170f);
            }
            
        } else {
            ArrayList linesPerScene = this.wrappedLines;
            // Like contents, caption lines fall back to the last scene's lines when the index is
            // past the end.
            List lines = (List) linesPerScene.get(Math.min(imgIndex, linesPerScene.size() - 1));
            
            Bitmap bmp = currentBitmap;
            if(bmp != null) {
                double enterTime = Math.max(0.0, appearStart);
                // timeOnImage counts from when the picture appeared, so all label and keyword
                // start times below are shifted by the intro length.
                double timeOnImage = shotTime - enterTime;
                double imgStayRatio = timeOnImage / imgDuration;
                
                // The zoom starts at 1.1, eases to 1.0 within 0.3 s, then drifts up by 0.025 over
                // the scene's duration, ending near 1.025.
                double baseScale = 1.1 - 0.1 * (1.0 - Math.pow(1.0 - Math.min(1.0, timeOnImage / 0.3), 3.0));
                float kenBurns = (float)(baseScale + 0.025 * imgStayRatio);
                
                float drawW = viewWidth;
                float drawH = viewHeight;
                
                // The larger of the two ratios fills the area. An 800x600 bitmap in 1920x1080
                // takes max(2.4, 1.8) = 2.4, becoming 1920x1440, and the clip crops 180 units top
                // and bottom.
                float fitScale = Math.max(drawW / bmp.getWidth(), drawH / bmp.getHeight()) * kenBurns;
                
                canvas.save();
                // The clip is limited to this save/restore pair, so the overlays drawn after it
                // can extend outside the picture area.
                canvas.clipRect(0f, topOffset, 0f + drawW, topOffset + drawH);
                
                matrix.setScale(fitScale, fitScale);
                float tx = 0f + (drawW / 2f) - (bmp.getWidth() * fitScale / 2f);
                float ty = topOffset + (drawH / 2f) - (bmp.getHeight() * fitScale / 2f);
                matrix.postTranslate(tx, ty);
                
                canvas.drawBitmap(bmp, matrix, bitmapPaint);
                canvas.restore();
                
                // The thin grey frame around the picture is drawn only in portrait, where the
                // picture does not fill the canvas.
                if (!landscape) {
                    shapePaint.setStyle(Paint.Style.STROKE);
                    shapePaint.setColor(Color.rgb(70, 70, 70));
                    shapePaint.setStrokeWidth(3f);
                    canvas.drawRect(1.5f, topOffset + 1.5f, (0f + drawW) - 1.5f, (topOffset + drawH) - 1.5f, shapePaint);
                }
                
                if (vignette != null) {
                    // The 1x360 strip is stretched across the full width over the bottom 360
                    // units.
                    rect.set(0f, designHeight - 360f, designWidth, designHeight);
                    canvas.drawBitmap(vignette, null, rect, bitmapPaint);
                }

                Iterator labels = content.arrowLabels.iterator();
                while (labels.hasNext()) {
                    LabelSpec labelSpec = (LabelSpec) labels.next();
                    // Label start times are in scene time, so they are shifted into picture time
                    // the same way as timeOnImage.
                    double labelStart = labelSpec.startTime - Math.max(0.0, appearStart);
                    if(!(timeOnImage < labelStart)) {
                        Pair targetPos = slideCoords(this, bmp, fitScale, labelSpec.targetX, labelSpec.targetY);
                        float targetX = ((Number)targetPos.getFirst()).floatValue();
                        float targetY = ((Number)targetPos.getSecond()).floatValue();
                        Pair anchorPos = slideCoords(this, bmp, fitScale, labelSpec.anchorX, labelSpec.anchorY);
                        float anchorX = ((Number)anchorPos.getFirst()).floatValue();
                        float anchorY = ((Number)anchorPos.getSecond()).floatValue();
                        
                        double labelTime = timeOnImage - labelStart;
                        // Ease-out over 0.3 s that drives the step between the target
                        // point and the anchor point. The line is then drawn from the anchor to
                        // that moving point.
                        float arrowProg = (float)(1.0 - Math.pow(1.0 - Math.min(1.0, labelTime / 0.3), 3.0));
                        float tipX = anchorX + (targetX - anchorX) * arrowProg;
                        float tipY = anchorY + (targetY - anchorY) * arrowProg;
                        
                        shapePaint.setStyle(Paint.Style.STROKE);
                        shapePaint.setColor(Color.WHITE);
                        shapePaint.setStrokeWidth(7f);
                        canvas.drawLine(anchorX, anchorY, tipX, tipY, shapePaint);
                        
                        if (arrowProg > 0.85f) {
                            // The head is a triangle at the moving point, with two corners 28
                            // units back at ±0.45 rad from the line's direction. It appears only
                            // once the line is over 85% grown.
                            float ang = (float)Math.atan2(tipY - anchorY, tipX - anchorX);
                            arrowPath.reset();
                            arrowPath.moveTo(tipX, tipY);
                            
                            float headLength = 28f;
                            float angOff = 0.45f;
                            arrowPath.lineTo(tipX - headLength * (float)Math.cos(ang - angOff), tipY - headLength * (float)Math.sin(ang - angOff));
                            arrowPath.lineTo(tipX - headLength * (float)Math.cos(ang + angOff), tipY - headLength * (float)Math.sin(ang + angOff));
                            arrowPath.close();
                            
                            shapePaint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(arrowPath, shapePaint);
                        }
                        
                        double labelSizeBase = landscape ? 54 : 50;
                        // The label pops in at 1.3 times its size and settles to 1.0 within 0.12
                        // s; 54 starts at about 70 in landscape.
                        double popScale = (1.0 - easeOutCubic(labelTime / 0.12)) * 0.3 + 1.0;
                        
                        drawTagLabel(canvas, labelSpec.text, anchorX, anchorY, (float)(popScale * labelSizeBase), Color.WHITE);
                    }
                }
                
                // Corner tags sit 26 units inside the top or bottom edge of the picture area.
                float currentTopY = topOffset + 26f;
                float currentBottomY = topOffset + drawH - 26f;
                float sidePad = 26f;
                
                Iterator cornerTags = content.cornerTags.iterator();
                while (cornerTags.hasNext()) {
                    CornerSpec corner = (CornerSpec) cornerTags.next();
                    double cornerStart = corner.startTime - Math.max(0.0, appearStart);
                    if(!(timeOnImage < cornerStart)) {
                        double sizeBase = landscape ? 44 : 40;
                        float textSize = (float)(((1.0 - easeOutCubic((timeOnImage - cornerStart) / 0.12)) * 0.3 + 1.0) * sizeBase);
                        
                        setupPaint(titleFont, textSize, Color.WHITE);
                        // The tag's centre x is half its text width plus 38, so the 10-unit border
                        // padding of drawTagLabel leaves the box's left edge at x = 28.
                        float px = textPaint.measureText(corner.text) / 2f + sidePad + 12f;
                        
                        // The box half-height in drawTagLabel is also 0.62 * size, so a top tag's
                        // box edge lands exactly on currentTopY and a bottom tag's box edge on
                        // currentBottomY.
                        float py = corner.atTop ? currentTopY + 0.62f * textSize : currentBottomY - 0.62f * textSize;
                        
                        drawTagLabel(canvas, corner.text, px, py, textSize, (corner.highlighted ? HIGHLIGHT_COLOR : Color.WHITE));
                    }
                }
                
                if(content.keyword.length() > 0) {
                    double keywordEntry = content.keywordTime - Math.max(0.0, appearStart);
                    if(timeOnImage >= keywordEntry) {
                        double timeSinceEntry = timeOnImage - keywordEntry;
                        double shakeFreq = 60.0;
                        double shakeAmp = 10.0;
                        double shakeProg = Math.max(0.0, 1.0 - timeSinceEntry / 0.2);
                        // Horizontal shake of a sine at 60 rad/s with amplitude 10. It fades
                        // linearly to zero over 0.2 s after the keyword enters.
                        float shakeOffset = (float)(Math.sin(shakeFreq * timeSinceEntry) * shakeAmp * shakeProg);
                        
                        // Landscape puts the keyword high on the right; portrait centres it low,
                        // below the caption line.
                        float kwY = landscape ? 170f : 1560f;
                        float kwX = (landscape ? designWidth - 420f : designWidth / 2f) + shakeOffset;
                        
                        double basePop = landscape ? 72 : 80;
                        // The keyword pops in at 1.35 times its size and settles within 0.12 s: 72
                        // to 97.2 in landscape.
                        float kwSize = (float)(((1.0 - easeOutCubic(timeSinceEntry / 0.12)) * 0.35 + 1.0) * basePop);
                        
                        setupPaint(titleFont, kwSize, HIGHLIGHT_COLOR);
                        float textW = textPaint.measureText(content.keyword);
                        float maxW = designWidth - 80f;
                        float fullW = textW + kwSize * 1.0f;
                        // Text plus one font size of padding must fit within designWidth - 80. If
                        // a 2000-unit total is measured against 1840 in landscape, the size is
                        // scaled by 0.92 and the text is measured again.
                        if(fullW > maxW) {
                            kwSize = kwSize * maxW / fullW;
                            setupPaint(titleFont, kwSize, HIGHLIGHT_COLOR);
                            textW = textPaint.measureText(content.keyword);
                        }
                        
                        float boxHalfW = textW / 2f;
                        float padX = 0.4f * kwSize;
                        float padY = 0.72f * kwSize;
                        float shadowOff = 0.35f * kwSize;
                        
                        // Keeps the box and a 20-unit margin on screen after the shake offset is
                        // applied.
                        kwX = Math.min(Math.max(kwX, boxHalfW + padX + 20f), designWidth - boxHalfW - padX - 20f);
                        // The border is a tenth of the font size, rounded down, and at least 4:
                        // size 80 gives 8.
                        float strokeW = Math.max(4f, (float)((int)(kwSize / 10f)));
                        
                        // The box is widened horizontally by shadowOff on each side and vertically
                        // by padY, with square corners.
                        drawRoundedBox(
                            canvas,
                            kwX - boxHalfW - shadowOff, kwY - padY,
                            kwX + boxHalfW + shadowOff, kwY + padY,
                            0f, HIGHLIGHT_COLOR, strokeW
                        );
                        
                        setupPaint(titleFont, kwSize, HIGHLIGHT_COLOR);
                        drawCenteredText(canvas, content.keyword, kwX, kwY);
                    }
                }
                
                if(content.badge.length() > 0) {
                    float eyebrowSize = landscape ? 40f : 44f;
                    float eyebrowY = landscape ? 70f : 90f;
                    drawLabel(canvas, content.badge, designWidth - (landscape ? 150 : 130), eyebrowY, eyebrowSize);
                }
                
                // Latest caption line whose first word has already started.
                List activeLine = null;
                // Searching from the end picks the newest line that has begun. The 0.02 s lead
                // shows a line slightly before its first word's start time.
                ListIterator revIter = lines.listIterator(lines.size());
                while(revIter.hasPrevious()) {
                    List line = (List) revIter.previous();
                    if(((TimedWord)line.get(0)).start <= shotTime + 0.02) {
                        activeLine = line;
                        break;
                    }
                }
                
                if(activeLine != null) {
                    float lineFontSize = landscape ? 82f : 92f;
                    
                    // Words are upper-cased once, so measurement and drawing use the same strings.
                    ArrayList wordStrings = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeLine, 10));
                    Iterator it = activeLine.iterator();
                    while(it.hasNext()) {
                        TimedWord word = (TimedWord) it.next();
                        String upper = word.text.toUpperCase(Locale.ROOT);
                        wordStrings.add(upper);
                    }

                    setupPaint(condensedFont, lineFontSize, Color.WHITE);
                    // The gap between words grows with font size: 82 gives 0.42 * 82 + 18 = 52.44.
                    float spaceW = lineFontSize * 0.42f + 18f;
                    
                    ArrayList widths = new ArrayList(CollectionsKt.collectionSizeOrDefault(wordStrings, 10));
                    Iterator stringIter = wordStrings.iterator();
                    while(stringIter.hasNext()) {
                        String wordText = (String) stringIter.next();
                        widths.add(Float.valueOf(textPaint.measureText(wordText)));
                    }

                    float totalWordsWidth = 0f;
                    for (Object width : widths) {
                        totalWordsWidth += (Float)width;
                    }
                    float lineWidth = totalWordsWidth + (wordStrings.size() - 1) * spaceW;
                    
                    float maxW = designWidth - 120f;
                    // A line wider than designWidth - 120 gets a proportionally smaller font, and
                    // its widths and gaps are measured again for layout.
                    if(lineWidth > maxW) {
                        float adjScale = maxW / lineWidth;
                        lineFontSize *= adjScale;
                        setupPaint(condensedFont, lineFontSize, Color.WHITE);
                        spaceW = lineFontSize * 0.42f + 18f;
                        
                        widths = new ArrayList(CollectionsKt.collectionSizeOrDefault(wordStrings, 10));
                        for (Object word : wordStrings) {
                            widths.add(Float.valueOf(textPaint.measureText((String)word)));
                        }
                        
                        totalWordsWidth = 0f;
                        for (Object width : widths) {
                            totalWordsWidth += (Float)width;
                        }
                        lineWidth = totalWordsWidth + (wordStrings.size() - 1) * spaceW;
                    }
                    
                    // Slots for all words are laid out before any word is drawn. The line stays
                    // centred and does not shift as later words appear.
                    float currX = (designWidth - lineWidth) / 2f;
                    
                    for(int idx = 0; idx < activeLine.size(); idx++) {
                        TimedWord word = (TimedWord)activeLine.get(idx);
                        double wordTimeOffset = shotTime - word.start;
                        // Words whose start is more than 0.02 s away are left out. Earlier words
                        // keep their slots, so words appear one by one.
                        if(wordTimeOffset < -0.02) {
                            break;
                        }
                        
                        // Each word pops from 1.1 times its size to 1.0 over 0.14 s, growing
                        // around its slot centre.
                        float wordPopScale = (float)((1.0 - easeOutCubic(wordTimeOffset / 0.14)) * 0.1 + 1.0);
                        
                        String upper = (String)wordStrings.get(idx);
                        String cleaned = StringsKt.trimEnd(upper, '.', ',', '!', '?');
                        
                        // A word is highlighted when it starts with most of a highlight word.
                        boolean isHighlighted = false;
                        if(!content.highlightWords.isEmpty()) {
                            Iterator highlights = content.highlightWords.iterator();
                            while(highlights.hasNext()) {
                                String highlight = (String) highlights.next();
                                // The prefix length is one less than the highlight word's length,
                                // but at least 3: a seven-letter word passes 6, a three-letter
                                // word passes 3. Trailing punctuation is stripped from the caption
                                // word first.
                                if(highlight.length() > 0 && StringsKt.startsWith(cleaned, StringsKt.take(highlight, Math.max(3, highlight.length() - 1)), false)) {
                                    isHighlighted = true;
                                    break;
                                }
                            }
                        }
                        
                        // The size is set directly here instead of through setupPaint. The
                        // horizontal stretch from the earlier setupPaint(condensedFont, ...) call stays
                        // in effect, and the 8-unit minimum is skipped.
                        textPaint.setTypeface(condensedFont);
                        textPaint.setTextSize(lineFontSize * wordPopScale);
                        // A 16-unit black stroke is drawn first and the fill on top, giving an
                        // outline. The round join set in the constructor smooths its corners.
                        textPaint.setStyle(Paint.Style.STROKE);
                        textPaint.setStrokeWidth(16f);
                        textPaint.setColor(Color.BLACK);
                        drawCenteredText(canvas, (String)wordStrings.get(idx), currX + ((Number)widths.get(idx)).floatValue() / 2f, textBaseline);
                        
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(isHighlighted ? HIGHLIGHT_COLOR : Color.WHITE);
                        drawCenteredText(canvas, (String)wordStrings.get(idx), currX + ((Number)widths.get(idx)).floatValue() / 2f, textBaseline);
                        
                        // The next word starts after this word's full measured width plus the gap.
                        currX += ((Number)widths.get(idx)).floatValue() + spaceW;
                    }
                }
                
                // A white flash starts at alpha 140 (55% of 255) when the picture appears and
                // fades out over 0.07 s.
                if(timeOnImage < 0.07) {
                    double flashAlpha = 140.25 * (1.0 - timeOnImage / 0.07);
                    canvas.drawColor(Color.argb((int)flashAlpha, 255, 255, 255));
                }
            }
        }
        
        canvas.restore();
    }

    public final void drawCenteredText(Canvas canvas, String text, float x, float y) {
        Paint paint = this.textPaint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
        // y. With ascent -80 and descent 20, the baseline goes to y + 30.
        float originY = y - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, x, originY, paint);
    }

    public final void setupPaint(Typeface typeface, float size, int color) {
        Paint paint = this.textPaint;
        paint.setTypeface(typeface);
        // The size never falls below 8 units, even when keyword fitting or animation asks for
        // less.
        paint.setTextSize(Math.max(8f, size));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The stretch is reset to 1.0 for other typefaces, so it never leaks from a caption into a
        // label.
        paint.setTextScaleX(typeface == condensedFont ? textScaleX : 1.0f);
    }

    public final void drawRoundedBox(Canvas canvas, float left, float top, float right, float bottom, float radius, int strokeColor, float strokeWidth) {
        Paint paint = this.shapePaint;
        // A black fill is drawn first, then the coloured border over it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        RectF box = this.rect;
        box.set(left, top, right, bottom);
        canvas.drawRoundRect(box, radius, radius, paint);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        
        // The border is inset by half its width so the stroke stays inside the given bounds. The
        // corner radius shrinks by the same amount, but not below 0.
        float inset = strokeWidth / 2f;
        box.inset(inset, inset);
        float strokeRad = radius - inset;
        
        canvas.drawRoundRect(box, Math.max(0f, strokeRad), Math.max(0f, strokeRad), paint);
    }

    public final void drawLabel(Canvas canvas, String text, float cx, float cy, float size) {
        setupPaint(titleFont, size, Color.WHITE);
        
        float textW = textPaint.measureText(text);
        float boxW = textW + size * 0.9f;
        float left = cx - boxW / 2f;
        float right = cx + boxW / 2f;
        // The radius equals half the height, so the box ends are fully rounded into a pill.
        float halfH = (size * 1.35f) / 2f;
        float top = cy - halfH;
        float bottom = cy + halfH;
        // The border is a twelfth of the size, rounded down, and at least 3: size 150 gives 12.
        float strokeW = Math.max(3f, (float)((int)(size / 12f)));
        
        drawRoundedBox(canvas, left, top, right, bottom, halfH, HIGHLIGHT_COLOR, strokeW);
        drawCenteredText(canvas, text, cx, cy);
    }

    public final void drawTagLabel(Canvas canvas, String text, float cx, float cy, float size, int color) {
        setupPaint(titleFont, size, color);
        
        float textW = textPaint.measureText(text);
        float halfW = textW / 2f;
        float pad = 24f;
        
        // Moves the centre so the text stays at least 24 units from both sides of the canvas.
        cx = Math.min(Math.max(cx, halfW + pad), designWidth - halfW - pad);
        
        // The colour passed in is used for both the text and the square border, over a black fill.
        float halfH = 0.62f * size;
        float top = cy - halfH;
        float bottom = cy + halfH;
        float borderPad = 10f;
        float left = cx - halfW - borderPad;
        float right = cx + halfW + borderPad;
        float strokeW = 3f;
        
        drawRoundedBox(canvas, left, top, right, bottom, 0f, color, strokeW);
        
        setupPaint(titleFont, size, color);
        drawCenteredText(canvas, text, cx, cy);
    }
}
