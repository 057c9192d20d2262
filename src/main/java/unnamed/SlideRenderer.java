/*
 * Turns a video export's shot list into drawn frames, one slide per shot, on a fixed 1920x1080 or
 * 1080x1920 design canvas that is scaled to the output width. On each draw call, the frame index
 * picks a shot. When the shot changes, the scene spec is turned once into a RenderedSlide: timed
 * bitmap elements, an optional custom layer, an optional red underline and a corner label. Every
 * frame then replays that slide at the shot-relative time. All bitmaps made while building a slide
 * go into one list owned by that slide and are recycled when the shot changes or on release. The
 * paints, matrix and rectangle are shared scratch objects, so helper calls must run one after
 * another.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

// Renders the slides of an export on a 1920x1080 (landscape) or 1080x1920 (portrait) canvas scaled to the output size.
public final class SlideRenderer implements CanvasLayer {

    /**
     * Fixed ARGB colours for backgrounds, grid lines, text, bars and the underline; they are
     * public so drawers built here can use the same palette.
     */
    public static final int PRIMARY_BLUE = 0xFF4B61FB;
    public static final int BLUE_LIGHT = 0xFF566CFF;
    public static final int WHITE_BACKGROUND = 0xFFFDFDFD;
    public static final int GREY_LIGHT = 0xFFECECF1;
    public static final int GREEN_DARK = 0xFF278200;
    public static final int GREEN = 0xFF34A00C;
    public static final int GREEN_LIGHT = 0xFF65B703;
    public static final int GREEN_MID = 0xFF28A028;
    public static final int RED = 0xFFD22828;
    public static final int BLUE_MID = 0xFF466EF5;
    public static final int RED_DARK = 0xFFD70000;
    public static final int BLACK_TEXT = 0xFF0C0C10;
    /**
     * Small set of joining words ("vs", "or" and so on), built once in the static block.
     */
    public static final Set CONNECTOR_WORDS;
    /**
     * Maps a sound name to a volume fraction, filled in declaration order from the static pairs
     * below.
     */
    public static final LinkedHashMap SOUND_VOLUMES;
    public static final LruMap CACHE;

    /**
     * Slide built for the shot at lastIndex; null before the first draw and after release.
     */
    public RenderedSlide currentSlide;
    public final VideoExportJob film;
    public final ArrayList<SceneSpec> slides;
    /**
     * True only when the output is strictly wider than tall; a square output is laid out as
     * portrait.
     */
    public final boolean isLandscape;
    public final float canvasWidth;
    public final float canvasHeight;
    /**
     * Output pixels per design unit, taken from width alone; multiplying design coordinates by it
     * gives output coordinates.
     */
    public final float scale;
    public final Typeface extraBoldTypeface;
    public final Typeface boldTypeface;
    public final Paint textPaint;
    public final Paint fillPaint;
    public final Paint bitmapPaint;
    public final Paint shadowPaint;
    public final Paint maskPaint;
    public final Matrix matrix;
    public final RectF tempRect;
    /**
     * Index of the shot that currentSlide was built for; -1 forces a rebuild on the next draw.
     */
    public int lastIndex;
    /**
     * Every bitmap made through createBitmap is appended here; draw swaps in a fresh list before
     * building a slide and hands that list to the slide, which then owns it for recycling.
     */
    public ArrayList<Bitmap> bitmaps;

    static {
        // Lower-case connector tokens, including the dotted "vs.", kept as a lookup set.
        CONNECTOR_WORDS = StudioUtil.setOf(new String[]{"vs", "vs.", "or", "and"});

        Pair[] soundVolumes = {
                new Pair("pop", Float.valueOf(0.28f)),
                new Pair("whoosh", Float.valueOf(0.16f)),
                new Pair("hit", Float.valueOf(0.4f)),
                new Pair("ding", Float.valueOf(0.32f))
        };

        // Sized through MapsKt.mapCapacity for four entries, and a LinkedHashMap so iteration
        // follows the pop, whoosh, hit, ding order above.
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>(MapsKt.mapCapacity(soundVolumes.length));

        // Each pair's first value becomes the key and its second the volume; a repeated name would
        // keep only the last volume.
        for (Pair soundVolume : soundVolumes) {
            Object first = soundVolume.getFirst();
            Object second = soundVolume.getSecond();
            map.put(first, second);
        }
        SOUND_VOLUMES = map;
        CACHE = new LruMap(8, 0.75F, true);
    }

    public SlideRenderer(Context context, VideoExportJob film, ArrayList<SceneSpec> slides) {
        Typeface extraBold;
        Typeface bold;

        this.film = film;
        this.slides = slides;
        int outputWidth = film.getWidth();
        // Orientation is chosen from the export size: for example 1280x720 is landscape, while
        // 720x1280 and 1080x1080 are portrait.
        boolean landscape = outputWidth > film.getHeight();
        this.isLandscape = landscape;
        float width = landscape ? 1920.0f : 1080.0f;
        this.canvasWidth = width;
        this.canvasHeight = landscape ? 1080.0f : 1920.0f;
        // For example 1280 wide landscape gives 1280/1920 ≈ 0.667, and 720 wide portrait gives
        // 720/1080 ≈ 0.667; the height is assumed to match the same ratio.
        this.scale = outputWidth / width;

        // If the font asset cannot be loaded, a bold sans-serif system face is used instead, so
        // text rendering never depends on the asset being present.
        try {
            extraBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-ExtraBold.ttf");
        } catch (Exception e) {
            extraBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        this.extraBoldTypeface = extraBold;

        try {
            bold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        } catch (Exception e) {
            bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        this.boldTypeface = bold;

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setStrokeJoin(Paint.Join.ROUND);
        // Kerning is switched off through the font feature string, so measured widths and drawn
        // glyph spacing come from unkerned advances.
        text.setFontFeatureSettings("'kern' 0");
        text.setHinting(Paint.HINTING_ON);
        this.textPaint = text;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStrokeJoin(Paint.Join.ROUND);
        fill.setStrokeCap(Paint.Cap.BUTT);
        this.fillPaint = fill;

        // Filtering smooths scaled bitmaps in drawScaled and createMaskedImage; its alpha is
        // changed per draw and reset to 255 afterwards.
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // DST_IN keeps destination pixels only where the drawn mask has alpha, so drawing the mask
        // over an image cuts the image to the mask's shape.
        Paint mask = new Paint(Paint.FILTER_BITMAP_FLAG);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Only the alpha row changes: new alpha is 1.6*A - 112, clamped. Opaque 255 stays 255 and
        // 0 stays 0, while a filtered edge value such as 128 becomes about 93 and anything at or
        // below 70 becomes 0. This sharpens the soft edges left when the small mask is scaled up.
        mask.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, 1.6f, -112f
        })));
        this.maskPaint = mask;

        this.matrix = new Matrix();
        this.tempRect = new RectF();
        // Starting at -1 makes the first draw always build a slide, since shot indices are never
        // negative.
        this.lastIndex = -1;
        this.bitmaps = new ArrayList<>();
    }

    // Returns {minX, minY, maxX, maxY} of the nonzero cells of a row-major mask, or null when it has none.
    public static int[] findBounds(byte[] mask, int width) {
        // The start values are chosen so that any set cell replaces them; maxX staying at -1 is
        // the marker that no cell was set.
        int maxX = -1;
        int maxY = -1;
        int minX = width;
        int minY = Integer.MAX_VALUE;

        // Index i maps to column i % width and row i / width, so width must be positive. For
        // example, width 4 with cells 5 and 10 set gives (1,1) and (2,2), so the result is {1, 1,
        // 2, 2}.
        for (int i = 0; i < mask.length; i++) {
            byte cell = mask[i];

            if (cell != 0) {
                int x = i % width;
                int y = i / width;

                if (x < minX) {
                    minX = x;
                }

                if (x > maxX) {
                    maxX = x;
                }

                if (y < minY) {
                    minY = y;
                }

                if (y > maxY) {
                    maxY = y;
                }
            }

        }

        // An all-zero or empty mask returns null; callers drop such masks or fall back to the
        // whole frame.
        if (maxX < 0) {
            return null;
        }

        return new int[]{minX, minY, maxX, maxY};
    }

    /**
     * Coordinates are truncated to whole pixels and used as the top-left corner, with no paint.
     */
    public static void drawImage(Canvas canvas, BitmapInfo image, float x, float y) {
        canvas.drawBitmap(image.bitmap, (int) x, (int) y, null);
    }

    // Union of all masks of the layout: 1 where any mask is set, 0 elsewhere.
    public static byte[] toMask(MaskLayout layout) {
        // Every mask in layout.masks must hold at least width*height cells. With no masks at all,
        // the result is all zeros.
        int size = layout.width * layout.height;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            List masks = layout.masks;
            boolean any = false;
            // Stops at the first mask that has cell i set, so the cost per cell depends on how
            // early a covering mask appears.
            for (int j = 0; j < masks.size(); j++) {
                byte[] mask = (byte[]) masks.get(j);
                if (mask[i] != 0) {
                    any = true;
                    break;
                }
            }

            bytes[i] = (byte) (any ? 1 : 0);
        }
        return bytes;
    }

    @Override
    public final void release() {
        // Only bitmaps owned by the current slide are recycled; bitmaps already recycled are
        // skipped, so calling release twice does no harm.
        RenderedSlide current = this.currentSlide;
        if (current != null) {
            for (Bitmap bitmap : current.bitmaps) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        this.currentSlide = null;
        // Resetting the index makes the next draw rebuild the slide from scratch instead of using
        // recycled bitmaps.
        this.lastIndex = -1;
    }

    @Override
    public final void draw(Canvas canvas, int frameIndex) {
        List<?> shots = film.getShots();

        int found = -1;
        int index = 0;
        // Picks the first shot whose end frame is past the frame index, so end frames are
        // exclusive and must be ascending. A frame at or beyond the last end frame falls back to
        // the last shot, which needs at least one shot.
        for (Object item : shots) {
            if (frameIndex < ((ShotItem) item).endFrame) {
                found = index;
                break;
            }
            index++;
        }

        int shotIndex = (found >= 0) ? found : (shots.size() - 1);

        // The slide is rebuilt only when the shot changes; frames inside the same shot reuse the
        // elements built here.
        if (shotIndex != this.lastIndex) {
            RenderedSlide prev = this.currentSlide;
            if (prev != null) {
                // The previous slide's bitmaps are recycled before new ones are made, so at most
                // one slide's bitmaps are alive at a time.
                for (Bitmap bitmap : prev.bitmaps) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            // A new list is installed before any helper runs, so every bitmap created while
            // building this slide ends up owned by it.
            this.bitmaps = new ArrayList<>();

            ArrayList<SceneSpec> slideList = this.slides;
            // If there are fewer slides than shots, later shots reuse the last slide.
            SceneSpec scene = slideList.get(Math.min(shotIndex, slideList.size() - 1));

            String kind = scene.kind;
            List labels = scene.columns;
            BarsSpec barsData = scene.bars;
            String cornerLabel = scene.section;
            String equation = scene.symbol;
            String badge = scene.chip;
            List names = scene.names;
            double duration = scene.duration;
            double start = scene.offset;
            double slotDuration = scene.graphicDuration;
            double revealTime = scene.at;

            // Scene slides measure reveal time from the slide start, with at least 0.2 s: start
            // 3.0 and revealAt 4.5 give 1.5, revealAt 3.1 gives 0.2. Their start then becomes 0.
            // Other kinds keep start, which is added to slide time each frame, and use
            // slotDuration as their length.
            if (kind.equals("scene")) {
                revealTime = Math.max(0.2, revealTime - start);
                start = 0.0;
            } else {
                duration = slotDuration;
            }

            boolean usesPicture = false;
            // These four kinds take a picture of the shot, so only they decode a file and extract
            // regions.
            if (kind.equals("products") || kind.equals("verdict") || kind.equals("screens") || kind.equals("scene")) {
                usesPicture = true;
            }

            Bitmap image = null;
            MaskLayout layout = null;
            if (usesPicture) {
                File file = FilmHelpers.pickShotImage(film, Math.min(shotIndex, shots.size() - 1), scene, kind);
                image = VoiceService.decodeScaledBitmap(file);
                if (image != null) {
                    // The decoded image goes into the slide's bitmap list, so it is recycled with
                    // the slide.
                    bitmaps.add(image);
                    // Region masks are extracted only when decoding succeeded; otherwise layout
                    // stays null and the slide is treated as having no masks.
                    layout = FilmHelpers.extractFigureMasks(file, image);
                }
            }

            List masks;
            if (layout != null) {
                List sourceMasks = layout.masks;
                ArrayList<Pair> items = new ArrayList<>();
                for (int j = 0; j < sourceMasks.size(); j++) {
                    byte[] mask = (byte[]) sourceMasks.get(j);
                    // Masks with no set cell are dropped. For the rest, the horizontal centre is
                    // (minX + maxX + 1) / 2, so columns 10 to 19 give 15.0.
                    int[] bounds = findBounds(mask, layout.width);
                    Pair entry = null;
                    if (bounds != null) {
                        Float centerX = (bounds[0] + bounds[2] + 1) / 2.0f;
                        entry = new Pair(mask, centerX);
                    }

                    if (entry != null) {
                        items.add(entry);
                    }
                }

                // Masks ordered left to right by their horizontal center.
                Iterable sortedMasks = CollectionsKt.sortedWith(items, (a, b) -> ComparisonsKt.compareValues((Float) a.getSecond(), (Float) b.getSecond()));

                ArrayList<byte[]> xSorted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedMasks, 10));
                masks = xSorted;
                for (Pair maskAndCenter : (Iterable<Pair>) sortedMasks) {
                    xSorted.add((byte[]) maskAndCenter.getFirst());
                }
            } else {
                masks = CollectionsKt.emptyList();
            }

            // True both when extraction produced nothing and when every mask was empty.
            boolean noMasks = masks.isEmpty();

            BarsSpec barsSpec = kind.equals("bars") ? barsData : null;

            // A screens slide that found regions and also carries bar data is drawn as a bar chart
            // instead.
            if (kind.equals("screens") && !noMasks && barsData != null) {
                kind = "bars";
                barsSpec = barsData;
            }

            // An image kind whose picture failed to decode becomes "blank", which draws only the
            // blue background and optional corner label. This guarantees that image is non-null in
            // the products, scene and verdict branches below.
            if (usesPicture && !kind.equals("bars") && image == null) {
                kind = "blank";
            }

            String background;
            // Background rule: verdict, products and blank are blue, scene is full-bleed photo
            // without masks or blue with them, and every other kind, bars and table included, is
            // white with grey grid lines.
            switch (kind) {
                case "verdict", "products", "blank" -> background = "blue";
                case "scene" -> background = noMasks ? "photo" : "blue";
                default -> background = "white";
            }

            ArrayList<TimedElement> elements = new ArrayList<>();
            Underline underline = null;
            Function2 layer = null;

            switch (kind) {
                case "statement", "title" -> {
                    // Title text is 88 and statement 76, each scaled by 0.92 in portrait (title
                    // 80.96). Wrapping width is 82% of the canvas in landscape (1574.4) and 86% in
                    // portrait, centred on the canvas.
                    float textSize = (FilmHelpers.equal(kind, "title") ? 88.0F : 76.0F) * (isLandscape ? 1.0F : 0.92F);
                    int textColor = FilmHelpers.equal(kind, "title") ? PRIMARY_BLUE : BLACK_TEXT;
                    float widthFactor = !isLandscape ? 0.86F : 0.82F;
                    WrappedText statementDrawer = new WrappedText(this, scene.text, textSize, textColor,
                            canvasWidth * widthFactor, canvasWidth / 2.0F, canvasHeight / 2.0F);
                    layer = new TextSearchDrawer(2, statementDrawer);
                }
                case "products" -> {
                    // At least one slot is laid out even with no names, so the masked path always
                    // indexes at least mask 0.
                    int slotCount = Math.max(1, names.size());
                    ArrayList<BitmapInfo> tiles = new ArrayList<>();
                    ArrayList<float[]> centers = new ArrayList<>();
                    ArrayList<float[]> labelAnchors = new ArrayList<>();
                    List captions;

                    // Without masks the whole picture becomes one rounded card, and all names are
                    // joined with " vs " into a single caption under it.
                    if (noMasks) {
                        BitmapInfo card = createRoundedImage(image, canvasWidth * (isLandscape ? 0.62f : 0.86f),
                                canvasHeight * (isLandscape ? 0.52f : 0.4f));
                        tiles.add(card);

                        float cardCenterY = canvasHeight * (isLandscape ? 0.42f : 0.4f);
                        float cardCenterX = canvasWidth / 2.0f;
                        centers.add(new float[]{cardCenterX, cardCenterY});

                        // The caption anchor sits 30 units below the card's bottom edge; the card
                        // bitmap height already includes its shadow padding.
                        float labelTopY = tiles.get(0).height / 2.0f + cardCenterY + 30f;
                        labelAnchors.add(new float[]{cardCenterX, labelTopY});

                        captions = StudioUtil.singletonListOf(CollectionsKt.joinToString(names, " vs ", "", "", -1, "...", null));
                    } else {
                        // Each name gets an equal share of 84% of the width in landscape, or of
                        // 70% of the height in portrait.
                        float columnWidth = canvasWidth * 0.84f / slotCount;
                        float rowHeight = canvasHeight * 0.7f / slotCount;

                        for (int slot = 0; slot < slotCount; slot++) {
                            // Reuse the first mask, mirrored, when there are more names than masks.
                            boolean mirrored = slot >= masks.size();
                            int maskIndex = mirrored ? 0 : slot;
                            byte[] mask = (byte[]) masks.get(maskIndex);

                            if (isLandscape) {
                                tiles.add(createMaskedImage(image, layout, mask,
                                        columnWidth * 0.82f, canvasHeight * 0.44f, mirrored));

                                float tileCenterY = canvasHeight * 0.43f;
                                // Landscape columns start at 8% of the width. With two names each
                                // column is 806.4 wide, so the centres are x = 556.8 and 1363.2,
                                // both at y = 464.4 on a 1080 canvas.
                                centers.add(new float[]{(slot + 0.5f) * columnWidth + canvasWidth * 0.08f, tileCenterY});

                                labelAnchors.add(new float[]{centers.get(slot)[0],
                                        canvasHeight * 0.22f + tileCenterY + 40.0f});
                            } else {
                                tiles.add(createMaskedImage(image, layout, mask,
                                        canvasWidth * 0.78f, rowHeight * 0.62f, mirrored));

                                float centerTileX = canvasWidth / 2.0f;
                                // Portrait rows start at 14% of the height. With two names each
                                // row is 672 tall, so the centres are y = 551.04 and 1233.04.
                                centers.add(new float[]{centerTileX, (slot + 0.42f) * rowHeight + 0.14f * canvasHeight});

                                labelAnchors.add(new float[]{centerTileX,
                                        0.31f * rowHeight + centers.get(slot)[1] + 36.0f});
                            }
                        }

                        // Masked products always have one caption per tile; an empty name list
                        // yields one empty caption, which is skipped below.
                        captions = names.isEmpty() ? StudioUtil.singletonListOf("") : names;
                    }

                    ArrayList<Double> delays = new ArrayList<>();

                    int tilesSize = tiles.size();
                    // Starts as each tile's bottom edge and is moved down to the caption pill's
                    // bottom when a caption is drawn; the portrait connector and badge are placed
                    // from these values.
                    float[] tileBottoms = new float[tilesSize];

                    for (int ix = 0; ix < tilesSize; ix++) {
                        float firstVal = centers.get(ix)[1];
                        tileBottoms[ix] = tiles.get(ix).height / 2.0f + firstVal;
                    }

                    int j = 0;
                    for (BitmapInfo tile : tiles) {
                        // Each tile's start time comes from FilmHelpers.nameAppearTime for its
                        // index and is remembered so the connector can wait for the last tile.
                        double startTime = FilmHelpers.nameAppearTime(scene, j, duration);
                        delays.add(startTime);

                        float cx = centers.get(j)[0];
                        float cy = centers.get(j)[1];

                        // Only the first tile uses pop0, which overshoots in drawElement when its
                        // start time is exactly 0.
                        String animType = (j == 0) ? "pop0" : "pop";
                        elements.add(new TimedElement(startTime, tile, cx, cy, animType));

                        // Captions beyond the list are treated as empty and produce no pill.
                        String text = (String) (j >= 0 && j < captions.size() ? captions.get(j) : "");

                        if (text.length() > 0) {
                            float tileWidth;
                            if (isLandscape) {
                                tileWidth = canvasWidth * 0.84f / Math.max(1, tiles.size());
                            } else {
                                tileWidth = canvasWidth * 0.8f;
                            }
                            // In landscape the pill may be as wide as one column; in portrait it
                            // may take 80% of the width.
                            BitmapInfo pill = createTextBubble(text, tileWidth);

                            float pillHeight = pill.height;
                            float centerTileY = centers.get(j)[1];

                            // The pill's top edge overlaps the tile's bottom by 34 units. For
                            // example, a tile 500 tall centred at 464.4 with a pill 100 tall puts
                            // the pill centre at 730.4. With masks it is also kept no higher than
                            // 40 units above the label anchor.
                            float pillTopY = pillHeight / 2.0f + (tile.height / 2.0f + centerTileY - 34.0f);
                            if (!noMasks) {
                                pillTopY = Math.max(pillTopY, labelAnchors.get(j)[1] - 40.0f);
                            }

                            // Keeps the pill's bottom at least 10 units above the canvas bottom.
                            float clampedTopY = Math.min(canvasHeight - pillHeight / 2.0f - 10.0f, pillTopY);
                            tileBottoms[j] = pillHeight / 2.0f + clampedTopY;

                            float pillX = labelAnchors.get(j)[0];
                            // Captions pop in 0.18 s after their tile, at the anchor's x and the
                            // clamped y.
                            elements.add(new TimedElement(startTime + 0.18, pill, pillX, clampedTopY, "pop"));
                        }
                        j++;
                    }

                    // A connector sign is drawn only between exactly two tiles.
                    if (equation.length() > 0 && tiles.size() == 2) {
                        float eqCenterX = canvasWidth / 2.0f;
                        float eqCenterY;

                        if (isLandscape) {
                            eqCenterY = canvasHeight * 0.43f;
                        } else {
                            // In portrait the sign is centred between the first tile's lowest
                            // point (tile or pill) and 30 units below the second tile's top edge.
                            eqCenterY = (tileBottoms[0] + centers.get(1)[1] - tiles.get(1).height / 2.0f + 30f) / 2.0f;
                        }

                        double lastStart = ((Number) CollectionsKt.last(delays)).doubleValue();
                        // The sign starts 0.15 s after the later of the last tile's start and 0.3
                        // s, so never before 0.45 s.
                        double equationStart = Math.max(lastStart, 0.3) + 0.15;

                        if (FilmHelpers.equal(equation, "x")) {
                            // The hold lasts at least 0.4 s after the sign appears, and longer if
                            // the reveal time is later.
                            double sceneHold = Math.max(equationStart + 0.4, revealTime);

                            // "=" shows until the hold time, then "x" slams in at the same place.
                            BitmapInfo eqText = renderToBitmap(130.0F, 130.0F, new ShapeDrawer("=", this));
                            elements.add(new TimedElement(equationStart, eqText, eqCenterX, eqCenterY, "until", 1, sceneHold));

                            BitmapInfo crossText = renderToBitmap(130.0F, 130.0F, new ShapeDrawer("x", this));
                            elements.add(new TimedElement(sceneHold, crossText, eqCenterX, eqCenterY, "slam"));
                        } else {
                            BitmapInfo eqText = renderToBitmap(130.0F, 130.0F, new ShapeDrawer(equation, this));
                            elements.add(new TimedElement(equationStart, eqText, eqCenterX, eqCenterY, "pop"));
                        }
                    }

                    // The badge uses the scene's inverted flag and appears at the reveal time, but
                    // never before 0.4 s.
                    if (badge.length() > 0) {
                        BitmapInfo badgeBubble = createBubble(badge, !scene.good);

                        float badgeBottomY;
                        if (isLandscape) {
                            badgeBottomY = canvasHeight * 0.86f;
                        } else {
                            float bottomLimit = canvasHeight * 0.92f;

                            // In portrait the badge hangs 40 units below the deepest tile or
                            // caption, capped at 92% of the height; with no tiles the depth is
                            // taken as 0.
                            Float maxDepth = ArraysKt.maxOrNull(tileBottoms);
                            float baseForBadge = (maxDepth != null) ? maxDepth.floatValue() : 0.0f;

                            badgeBottomY = Math.min(bottomLimit, badgeBubble.height / 2.0f + baseForBadge + 40.0f);
                        }

                        double pillStart = Math.max(0.4, revealTime);
                        elements.add(new TimedElement(pillStart, badgeBubble, canvasWidth / 2.0f, badgeBottomY, "pop"));
                    }
                }
                case "bars" -> {
                    // The labels and value label lists must have at least as many entries as
                    // values; they are read by the same index.
                    double[] values = barsSpec.values;
                    int n = values.length;

                    // A non-empty title becomes an inverted bubble that pops in at time 0 near the
                    // top.
                    if (barsSpec.head.length() > 0) {
                        BitmapInfo banner = createBubble(barsSpec.head, true);
                        float bannerTopY = canvasHeight * (isLandscape ? 0.2f : 0.22f);
                        elements.add(new TimedElement(0.0, banner, canvasWidth / 2.0f, bannerTopY, "pop0"));
                    }

                    float spacingY = isLandscape ? 70f : 150f;

                    // Rows are 92 tall with gaps of 70 (landscape) or 150 (portrait), and the
                    // block is centred on 56% or 52% of the height. For example, three landscape
                    // rows give startY = 604.8 - (140 + 276)/2 = 396.8, so rows start at 396.8,
                    // 558.8 and 720.8.
                    float startY = (isLandscape ? 0.56f : 0.52f) * canvasHeight - ((n - 1) * spacingY + n * 92f) / 2f;

                    // In landscape the labels end at 30% of the width and bars start there; in
                    // portrait labels sit above the bars from the 8% margin.
                    float labelColumnX = canvasWidth * (isLandscape ? 0.3f : 0.08f);
                    float lineLength = canvasWidth * (isLandscape ? 0.52f : 0.7f);

                    Double maxVal = ArraysKt.maxOrNull(values);
                    double maxValue = maxVal != null ? maxVal.doubleValue() : 0.0;

                    // An all-zero or missing maximum becomes 1 so the width division below cannot
                    // divide by zero; every bar then has width 0.
                    double safeMax = (maxValue == 0.0) ? 1.0 : maxValue;
                    // Bar growth time is 22% of the duration but at least 0.6 s, cut to the reveal
                    // time, and never under 0.3 s. For example, duration 5 and reveal 2 give 1.1;
                    // reveal 0.1 gives 0.3.
                    double barDrawDuration = Math.max(0.3, Math.min(revealTime, Math.max(0.6, duration * 0.22)));

                    ArrayList<BarEntry> bars = new ArrayList<>();

                    for (int i = 0; i < n; i++) {
                        float y = (92F + spacingY) * i + startY;

                        String labelText = (String) barsSpec.columns.get(i);
                        // Labels shrink from 46 to fit the space left of the bars minus 60 in
                        // landscape, or 80% of the width in portrait.
                        int textSize = fitTextSize(extraBoldTypeface, labelText, 46.0f,
                                isLandscape ? labelColumnX - 60.0f : canvasWidth * 0.8f);
                        int inkColor = BLACK_TEXT;

                        BitmapInfo label = renderText(labelText, extraBoldTypeface, textSize, inkColor, 0);

                        float labelWidth = label.width;

                        if (isLandscape) {
                            // Landscape labels are right-aligned 30 units left of the bar column
                            // and vertically centred on the 92-unit row. Portrait labels are
                            // left-aligned at the margin and raised 40 units above the row. Each
                            // label starts 0.12 s after the one before.
                            elements.add(new TimedElement(i * 0.12 + 0.1, label, labelColumnX - 30f - labelWidth / 2f, y + 46f, "pop"));
                        } else {
                            elements.add(new TimedElement(i * 0.12 + 0.1, label, labelWidth / 2f + labelColumnX, y - 40f, "pop"));
                        }

                        // Bar length is the value's share of the largest value times the full line
                        // length, so the largest value spans the whole line.
                        float barTargetWidth = (float) (lineLength * values[i] / safeMax);
                        int barFillColor = i == barsSpec.best ? GREEN_MID : BLUE_MID;

                        int valueFontSize = 40;

                        // The value text is rendered in both white (-1) and ink colour, so
                        // BarDrawer can use whichever contrasts with where it lands.
                        BitmapInfo whiteLabel = renderText(
                                (String) barsSpec.shown.get(i),
                                this.extraBoldTypeface,
                                valueFontSize,
                                -1,
                                0
                        );

                        BitmapInfo inkLabel = renderText(
                                (String) barsSpec.shown.get(i),
                                this.extraBoldTypeface,
                                valueFontSize,
                                inkColor,
                                0
                        );

                        // Each bar's timing value is offset by 0.15 s per row after the shared
                        // growth time.
                        bars.add(new BarEntry(
                                y,
                                barTargetWidth,
                                barFillColor,
                                whiteLabel,
                                inkLabel,
                                i * 0.15 + barDrawDuration
                        ));
                    }

                    layer = new BarDrawer(bars, this, labelColumnX);
                }
                case "scene" -> {
                    if (noMasks) {
                        // Cover scaling fills the canvas in both directions. For example, a
                        // 1280x720 picture on 1920x1080 gives 1.5 and a 1921x1081 target; adding 1
                        // after truncation keeps rounding from leaving a gap.
                        float viewportScale = Math.max(canvasWidth / image.getWidth(), canvasHeight / image.getHeight());

                        float scaledWidth = Math.max(
                                canvasWidth,
                                (int) (image.getWidth() * viewportScale) + 1.0f
                        );

                        float scaledHeight = Math.max(
                                canvasHeight,
                                (int) (image.getHeight() * viewportScale) + 1.0f
                        );

                        double backgroundDuration = Math.max(0.5, duration);

                        layer = new ScaledBitmapDrawer(
                                backgroundDuration,
                                this,
                                scaledWidth,
                                image,
                                scaledHeight
                        );
                    } else {
                        // With masks, all regions are merged into one cut-out, unflipped, shown
                        // centred with the drift motion from time 0.
                        BitmapInfo composite = createMaskedImage(
                                image,
                                layout,
                                toMask(layout),
                                canvasWidth * (isLandscape ? 0.7f : 0.84f),
                                canvasHeight * (isLandscape ? 0.66f : 0.52f),
                                false
                        );

                        elements.add(new TimedElement(
                                0.0,
                                composite,
                                canvasWidth / 2.0f,
                                canvasHeight * 0.5f,
                                "drift"
                        ));

                        if (!names.isEmpty()) {
                            // Only the first name is shown, as a pill near the bottom, from the
                            // reveal time but no earlier than 0.3 s.
                            double captionStart = Math.max(0.3, revealTime);
                            BitmapInfo caption = createTextBubble(
                                    (String) names.get(0),
                                    canvasWidth * 0.6f
                            );
                            float captionY = canvasHeight * (isLandscape ? 0.88f : 0.84f);
                            elements.add(new TimedElement(
                                    captionStart,
                                    caption,
                                    canvasWidth / 2.0f,
                                    captionY,
                                    "pop"
                            ));
                        }
                    }
                }
                case "table" -> {
                    TableSpec tableSpec = scene.table;
                    TableLayout tableLayout = buildTable(tableSpec);
                    // The table bitmap is centred horizontally; its top is 170 in landscape or 26%
                    // of the height in portrait.
                    float startX = (canvasWidth - tableLayout.tableImage.width) / 2.0f;
                    float startY = isLandscape ? 170.0f : 0.26f * canvasHeight;
                    double tableRevealAt;
                    // When the last row is revealed, the reveal timing is 0.1 s before the reveal
                    // time, but at least 0.15 s; otherwise it is 0.
                    if (tableSpec.isNew) {
                        tableRevealAt = Math.max(0.15, revealTime - 0.1);
                    } else {
                        tableRevealAt = 0.0;
                    }
                    TableDrawer tableDrawer = new TableDrawer(tableSpec, tableRevealAt, tableLayout, (int) startX, (int) startY, this, startX, startY);
                    // The underline sits 12 units above the highlighted row's offset, so
                    // the highlight must be a valid index into the row offsets.
                    float underlineY = tableLayout.rowOffsets.get(tableSpec.highlight).floatValue() + startY - 12.0f;
                    // The underline starts after the drift time plus 0.2 s, and no earlier than
                    // 0.15 s after the reveal.
                    double underlineStart = Math.max(tableRevealAt + 0.2, revealTime + 0.15);

                    // The line runs from 20 units inside the second column boundary to 20 units
                    // before the last boundary, skipping the first (name) column.
                    float underlineStartX = ((Number) tableLayout.columnOffsets.get(1)).floatValue() + startX + 20.0f;
                    float underlineEndX = ((Number) CollectionsKt.last(tableLayout.columnOffsets)).floatValue() + startX - 20.0f;

                    underline = new Underline(underlineStart, underlineStartX, underlineEndX, underlineY);
                    layer = tableDrawer;
                }
                case "verdict" -> {
                    BitmapInfo winnerImage;
                    // Without masks the winner is a rounded card of the whole picture; with masks
                    // it is the merged cut-out.
                    if (noMasks) {
                        winnerImage = createRoundedImage(image, canvasWidth * (isLandscape ? 0.5f : 0.8f),
                                canvasHeight * (isLandscape ? 0.5f : 0.4f));
                    } else {
                        winnerImage = createMaskedImage(
                                image,
                                layout,
                                toMask(layout),
                                canvasWidth * (isLandscape ? 0.46f : 0.78f),
                                canvasHeight * (isLandscape ? 0.5f : 0.38f),
                                false
                        );
                    }

                    // In landscape the winner sits left of centre at 40% of the width so the badge
                    // fits to its right.
                    float winnerX = isLandscape ? canvasWidth * 0.4f : canvasWidth / 2.0f;
                    float winnerTopY = isLandscape ? canvasHeight * 0.45f : canvasHeight * 0.4f;
                    elements.add(new TimedElement(0.0, winnerImage, winnerX, winnerTopY, "pop0"));

                    // The name pill shows the first name, or empty text when there is none, 20
                    // units below the image and 0.2 s in.
                    String nameText = (String) CollectionsKt.firstOrNull(names);
                    BitmapInfo namePill = createTextBubble(nameText == null ? "" : nameText, canvasWidth * 0.6f);
                    float nameY = winnerImage.height / 2.0f + winnerTopY + 20.0f;
                    elements.add(new TimedElement(0.2, namePill, winnerX, nameY, "pop"));

                    String badgeText = scene.tag;
                    // An empty verdict label defaults to "WINNER"; the label "SKIP" passes false
                    // to the badge drawer.
                    if (badgeText.length() == 0) {
                        badgeText = "WINNER";
                    }

                    boolean showCheck = !badgeText.equals("SKIP");

                    BitmapInfo badgeLabel = renderText(
                            badgeText,
                            extraBoldTypeface,
                            52,
                            -1,
                            0
                    );

                    // The badge is the white 52-size label with 60 units of side padding and 16
                    // above and below.
                    BitmapInfo verdictBadge = renderToBitmap(badgeLabel.width + 120f, badgeLabel.height + 32f,
                            new BubbleDrawer(this, showCheck, badgeLabel, 1));

                    float verdictX;
                    if (isLandscape) {
                        float badgeWidth = verdictBadge.width;
                        // In landscape the badge centre sits at the image's right edge plus 10% of
                        // the badge width, but no closer than 40 units to the canvas edge.
                        verdictX = Math.min(canvasWidth - badgeWidth / 2.0f - 40.0f,
                                badgeWidth * 0.1f + (winnerImage.width / 2.0f + winnerX));
                    } else {
                        verdictX = canvasWidth / 2.0f;
                    }

                    float imageHeight = winnerImage.height;
                    float offsetY;
                    // In landscape the badge is raised a quarter of the image height above the
                    // image centre. In portrait the reference is moved to the image's top edge and
                    // the badge sits just above it, its bottom on that edge.
                    if (isLandscape) {
                        offsetY = imageHeight * 0.25f;
                    } else {
                        winnerTopY -= imageHeight / 2.0f;
                        offsetY = verdictBadge.height / 2.0f;
                    }
                    float verdictY = winnerTopY - offsetY;

                    // The badge slams in at the reveal time but no earlier than 0.35 s; a second
                    // badge follows 0.3 s later, 20 units below it.
                    double badgeDelay = Math.max(0.35, revealTime);
                    elements.add(new TimedElement(badgeDelay, verdictBadge, verdictX, verdictY, "slam"));

                    if (badge.length() > 0) {
                        BitmapInfo badgeBubble = createBubble(badge, !scene.good);

                        float verdictBottomY = verdictBadge.height / 2.0f + verdictY;
                        float badgeY = badgeBubble.height / 2.0f + verdictBottomY + 20.0f;

                        elements.add(new TimedElement(badgeDelay + 0.3, badgeBubble, verdictX, badgeY, "pop"));
                    }
                }
                case "screens" -> {
                    // Two screens are shown only when exactly two tags are given; any other count
                    // shows one.
                    boolean twoScreens = labels.size() == 2;
                    int stackLen = twoScreens ? 2 : 1;

                    float screenWidth;
                    if (isLandscape) {
                        screenWidth = canvasWidth * (!twoScreens ? 0.6f : 0.4f);
                    } else {
                        screenWidth = canvasWidth * 0.84f;
                    }

                    // Screens keep a 16:9 ratio, so a 768-wide landscape pair is 432 tall. The
                    // frame bitmap adds 24 units around the screen plus 110 more in height for
                    // ScreenFrameDrawer.
                    float screenHeight = 9.0f * screenWidth / 16.0f;
                    float frameHeight = screenHeight + 24.0f;

                    BitmapInfo frameImage = renderToBitmap(
                            screenWidth + 24.0f,
                            110.0f + frameHeight,
                            new ScreenFrameDrawer(this, screenWidth, screenHeight)
                    );

                    ArrayList<ScreenSlot> slots = new ArrayList<>();
                    for (int s = 0; s < stackLen; s++) {
                        float startX;
                        float startY;

                        if (isLandscape) {
                            // Landscape pairs sit at 28% and 72% of the width (537.6 and 1382.4),
                            // and a single screen at the centre. Portrait pairs sit at 30% and 68%
                            // of the height (576 and 1305.6).
                            startX = canvasWidth * 0.44f * s + (twoScreens ? 0.28f : 0.5f) * canvasWidth;
                            startY = 0.48f * canvasHeight;
                        } else {
                            startX = canvasWidth / 2.0f;
                            if (twoScreens) {
                                startY = (s * 0.38f + 0.3f) * canvasHeight;
                            } else {
                                startY = canvasHeight * 0.46f;
                            }
                        }

                        double setupDelay = (s == 0) ? 0.0 : 0.25;
                        // Shifts the frame bitmap down by half of its extra height so its centre
                        // accounts for the 110 added units.
                        float dropY = (frameImage.height - frameHeight) / 2.0f + startY;

                        elements.add(new TimedElement(
                                setupDelay,
                                frameImage,
                                startX,
                                dropY,
                                (s == 0) ? "still" : "fade",
                                0,
                                Double.POSITIVE_INFINITY
                        ));

                        // Top-left corner of the screen area, used for the slot and for
                        // placing the caption and tag inside it.
                        float screenLeft = startX - screenWidth / 2.0f;
                        float screenTop = startY - screenHeight / 2.0f;

                        double position = s;
                        // Each screen's slot holds its corner, its start delay (0 or 0.25 s)
                        // and its index times 1.7.
                        slots.add(new ScreenSlot(screenLeft, screenTop, setupDelay, position * 1.7));

                        // Missing or empty captions are skipped. Present ones become a small white
                        // label in a bubble, inset 16 units from the screen's bottom-left corner,
                        // shown 0.3 s after the screen.
                        String overlayText = (String) CollectionsKt.getOrNull(scene.badges, s);
                        if (overlayText != null) {
                            if (overlayText.length() <= 0) {
                                overlayText = null;
                            }
                            if (overlayText != null) {
                                BitmapInfo captionBitmap = renderText(
                                        overlayText,
                                        extraBoldTypeface,
                                        26,
                                        -1,
                                        0
                                );

                                BitmapInfo overlay = renderToBitmap(
                                        captionBitmap.width + 26f,
                                        captionBitmap.height + 18f,
                                        new ShapeDrawer(this, captionBitmap, 0)
                                );

                                float labelX = overlay.width / 2.0f + screenLeft + 16.0f;
                                float labelY = screenTop + screenHeight - overlay.height / 2.0f - 16.0f;

                                elements.add(new TimedElement(setupDelay + 0.3, overlay, labelX, labelY, "pop"));
                            }
                        }

                        String tag = (String) CollectionsKt.getOrNull(labels, s);
                        if (tag != null) {
                            BitmapInfo tagText = renderText(
                                    tag,
                                    extraBoldTypeface,
                                    42,
                                    Color.rgb(255, 214, 0),
                                    0
                            );

                            BitmapInfo tagBubble = renderToBitmap(
                                    tagText.width + 32f,
                                    tagText.height + 22f,
                                    new ShapeDrawer(this, tagText, 2)
                            );

                            // Tags are yellow bubbles inset 16 units from the top-right corner.
                            // Each screen's tag waits 0.3 s longer than the one before after the
                            // reveal, and never appears before 0.4 s.
                            double tagDelay = Math.max(0.4, position * 0.3 + revealTime);

                            float tagX = screenLeft + screenWidth - tagBubble.width / 2.0f - 16.0f;
                            float tagY = tagBubble.height / 2.0f + screenTop + 16.0f;

                            elements.add(new TimedElement(tagDelay, tagBubble, tagX, tagY, "pop"));
                        }
                    }

                    RectF focusFrom = new RectF();
                    RectF focusTo = new RectF();
                    layer = new ScreensDrawer(slots, image, screenHeight, screenWidth, focusFrom, focusTo, this);
                }
                default -> {
                }
            }

            BitmapInfo labelImage;
            // The corner label is fitted to 60% of the width from size 30. It is black on white
            // backgrounds and white otherwise, with a 2-unit black outline only over photos.
            if (cornerLabel.length() == 0) {
                labelImage = null;
            } else {
                labelImage = renderText(
                        cornerLabel,
                        extraBoldTypeface,
                        fitTextSize(extraBoldTypeface, cornerLabel, 30.0f, canvasWidth * 0.6f),
                        FilmHelpers.equal(background, "white") ? BLACK_TEXT : -1,
                        !FilmHelpers.equal(background, "photo") ? 0 : 2
                );
            }

            // The new slide takes this.bitmaps as its owned list, and lastIndex is recorded so
            // later frames of this shot skip the rebuild.
            this.currentSlide = new RenderedSlide(kind, background, start, duration, elements, layer, underline, labelImage, this.bitmaps);
            this.lastIndex = shotIndex;
        }

        RenderedSlide slide = this.currentSlide;

        // Slide time is frames since the shot's first frame divided by fps, plus the slide's
        // start. For example, frame 130 with start frame 100 at 30 fps gives 1.0 s plus start;
        // frames before the start frame count as 0.
        double slideTime = (double) Math.max(frameIndex - ((ShotItem) shots.get(shotIndex)).startFrame, 0) / film.getFrameRate() + slide.start;

        canvas.save();

        // Everything after this is drawn in design units; the restore at the end undoes the scale
        // and zoom.
        canvas.scale(this.scale, this.scale);
        if (!FilmHelpers.equal(slide.kind, "scene")) {
            // Gentle zoom in and back out over the slide's duration.
            float zoomScale = (float) (Math.sin(Math.max(0.0, Math.min(1.0, slideTime / Math.max(0.5, slide.duration))) * Math.PI)
                    * 0.025 + 1.0);
            // The zoom peaks at 1.025 halfway through the slide, with at least 0.5 s assumed as
            // the duration. Values within 0.0006 of 1 skip the extra scale.
            if (zoomScale > 1.0006F) {
                canvas.scale(zoomScale, zoomScale, canvasWidth / 2.0f, canvasHeight / 2.0f);
            }
        }

        String slideBackground = slide.background;
        if (FilmHelpers.equal(slideBackground, "photo")) {
            // Photo slides start from opaque black; the scene layer then covers it with the
            // picture.
            canvas.drawColor(Color.BLACK);
        } else {
            boolean blue = FilmHelpers.equal(slideBackground, "blue");

            canvas.drawColor(blue ? PRIMARY_BLUE : WHITE_BACKGROUND);

            Paint gridPaint = fillPaint(blue ? BLUE_LIGHT : GREY_LIGHT);

            // vertical lines
            for (float x = 0f; x < canvasWidth; x += 48f) {
                canvas.drawRect(x, 0f, x + 1f, canvasHeight, gridPaint);
            }

            // horizontal lines
            for (float y = 0f; y < canvasHeight; y += 48f) {
                canvas.drawRect(0f, y, canvasWidth, y + 1f, gridPaint);
            }
        }

        // Paint order: elements with layer 0, then the slide's custom layer, then elements with
        // layer 1 on top of it.
        for (TimedElement element : slide.elements) {
            if (element.layer == 0) {
                drawElement(canvas, element, slideTime, slide.duration);
            }
        }

        Function2 layer = slide.layer;
        if (layer != null) {
            layer.invoke(canvas, slideTime);
        }

        for (TimedElement element : slide.elements) {
            if (element.layer == 1) {
                drawElement(canvas, element, slideTime, slide.duration);
            }
        }

        Underline underline = slide.underline;
        if (underline != null) {
            double threshold = underline.start;
            if (slideTime >= threshold) {
                double span = underline.endX - underline.startX;
                // The growth takes 0.35 s. Halfway, at 0.175 s, remaining is 0.5, so the line
                // covers 0.875 of its span; it is 8 units tall with 3-unit corners.
                double remaining = 1.0 - Math.max(0.0, Math.min(1.0, (slideTime - threshold) / 0.35));

                float left = underline.startX;
                float top = underline.y;
                // Underline grows from left to right with an ease-out cubic.
                this.tempRect.set(left, top, (float) ((1.0 - remaining * remaining * remaining) * span) + left + 1.0f, 8.0f + top);

                Paint underlinePaint = fillPaint(RED_DARK);
                canvas.drawRoundRect(this.tempRect, 3.0f, 3.0f, underlinePaint);
            }
        }

        BitmapInfo labelImage = slide.cornerLabel;
        if (labelImage != null) {
            // The corner label's top-left is fixed at (40, 34) in design units and is drawn after
            // everything else, so it stays on top.
            canvas.drawBitmap(
                    labelImage.bitmap,
                    40.0f,
                    34.0f,
                    null
            );
        }

        canvas.restore();
    }

    /**
     * Sizes are truncated and raised to at least 1 pixel, because Bitmap.createBitmap rejects zero
     * sizes.
     */
    public final Bitmap createBitmap(float width, float height) {
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(1, (int) width),
                Math.max(1, (int) height),
                Bitmap.Config.ARGB_8888
        );

        // Registering the bitmap ties its lifetime to the slide being built; callers must not
        // recycle it themselves.
        bitmaps.add(bitmap);
        return bitmap;
    }

    public final BitmapInfo createBubble(String text, boolean inverted) {
        Typeface typeface = extraBoldTypeface;

        // Bubble text is white at size 46, padded 22 units on each side and 13 above and below.
        BitmapInfo textInfo = renderText(text, typeface, 46, -1, 0);

        return renderToBitmap(textInfo.width + 44.0f, textInfo.height + 26.0f,
                new BubbleDrawer(this, inverted, textInfo, 0));
    }

    public final BitmapInfo createMaskedImage(
            Bitmap image,
            MaskLayout layout,
            byte[] maskBytes,
            float containerWidth,
            float containerHeight,
            boolean flipHorizontal
    ) {
        int maskWidth = layout.width;
        int maskHeight = layout.height;

        // Bounds are in mask cells; an empty mask falls back to the whole mask area.
        int[] bounds = findBounds(maskBytes, maskWidth);
        if (bounds == null) {
            bounds = new int[]{0, 0, maskWidth - 1, maskHeight - 1};
        }

        float imageScaleX = (float) image.getWidth() / maskWidth;
        float imageScaleY = (float) image.getHeight() / maskHeight;

        // The cell bounds are scaled to image pixels with a 0.08-cell margin, floored or ceiled,
        // and clamped to the image. For example, a 100x100 mask on a 1000x800 image with bounds
        // {20, 30, 59, 69} gives x 199 to 601 and y 239 to 561, a 402x322 crop.
        float minPaddedX = Math.max(0.0f, (float) Math.floor((bounds[0] - 0.08f) * imageScaleX));
        float minPaddedY = Math.max(0.0f, (float) Math.floor((bounds[1] - 0.08f) * imageScaleY));
        float maxPaddedX = Math.min(image.getWidth(), (float) Math.ceil((bounds[2] + 1 + 0.08f) * imageScaleX));
        float maxPaddedY = Math.min(image.getHeight(), (float) Math.ceil((bounds[3] + 1 + 0.08f) * imageScaleY));

        float paddedWidth = maxPaddedX - minPaddedX;
        float paddedHeight = maxPaddedY - minPaddedY;

        // Fits the crop inside the container while keeping its aspect ratio. For example, 402x322
        // into 661x475 gives scale 1.475 and a 593x475 output.
        float fitScale = Math.min(
                containerWidth / paddedWidth,
                containerHeight / paddedHeight
        );

        int viewBoxWidth = Math.max(1, (int) (paddedWidth * fitScale));
        int viewBoxHeight = Math.max(1, (int) (fitScale * paddedHeight));

        float outWidth = viewBoxWidth;
        // The ratios are taken from the truncated output size so the drawn image exactly fills the
        // bitmap.
        float scaleToOutX = outWidth / paddedWidth;
        float outHeight = viewBoxHeight;
        float scaleToOutY = outHeight / paddedHeight;

        Bitmap composited = createBitmap(outWidth, outHeight);
        Canvas canvas = new Canvas(composited);

        if (flipHorizontal) {
            // Mirroring around the bitmap centre before any drawing flips both the image and its
            // mask together.
            canvas.scale(-1.0f, 1.0f, outWidth / 2.0f, outHeight / 2.0f);
        }

        float offsetX = -minPaddedX;
        float offsetY = -minPaddedY;
        Matrix globalMatrix = matrix;

        // Moves the crop's corner to the origin, then scales it to the output size.
        globalMatrix.setTranslate(offsetX, offsetY);
        globalMatrix.postScale(scaleToOutX, scaleToOutY);

        canvas.drawBitmap(image, globalMatrix, bitmapPaint);

        int maskLength = maskBytes.length;
        int[] maskPixelsArray = new int[maskLength];

        for (int i = 0; i < maskLength; i++) {
            // Set cells become opaque black and clear cells transparent; only the alpha matters to
            // the DST_IN mask paint.
            maskPixelsArray[i] = (maskBytes[i] != 0 ? Color.BLACK : 0);
        }

        Bitmap maskBitmap = Bitmap.createBitmap(
                maskPixelsArray,
                maskWidth,
                maskHeight,
                Bitmap.Config.ARGB_8888
        );

        // Mask cells are scaled up to image pixels; maskPaint keeps only the pixels under the mask.
        globalMatrix.setScale(imageScaleX * scaleToOutX, imageScaleY * scaleToOutY);
        globalMatrix.postTranslate(offsetX * scaleToOutX, offsetY * scaleToOutY);

        canvas.drawBitmap(maskBitmap, globalMatrix, maskPaint);
        // The mask bitmap is not registered with the slide, so it is recycled here right after
        // use.
        maskBitmap.recycle();

        // Adds a blurred shadow with radius 14, offset 12 down and alpha 80, which grows the
        // bitmap by 84 in each direction.
        return addShadow(composited, 14, 12, 80);
    }

    public final Paint fillPaint(int color) {
        // Returns the one shared fill paint, also used by strokePaint, so its colour and style
        // hold only until the next call to either.
        Paint paint = this.fillPaint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    // Largest size, stepping down by 2 to no less than 14, at which the text fits the width.
    public final int fitTextSize(Typeface font, String text, float maxSize, float maxWidth) {
        // With an even starting size the result never drops below 14, even if the text still
        // overflows; for example 46 steps through 44, 42 and so on until the text fits.
        int bestSize = (int) maxSize;
        while (bestSize > 14 && measureTextWidth(font, bestSize, text) > maxWidth) {
            bestSize -= 2;
        }
        return bestSize;
    }

    public final Paint configureTextPaint(Typeface typeface, int textSize) {
        // Reconfigures the single shared text paint, which measureTextWidth and renderText also
        // use; sizes under 8 are raised to 8.
        Paint paint = textPaint;
        paint.setTypeface(typeface);
        paint.setTextSize(Math.max(8, textSize));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    public final Paint strokePaint(int color, float width) {
        Paint paint = this.fillPaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    public final BitmapInfo createTextBubble(String text, float maxWidth) {
        Typeface typeface = extraBoldTypeface;

        // Text starts at 40 and shrinks to fit the width minus 60 units of padding, then is padded
        // 30 on each side and 17 above and below.
        int textSize = fitTextSize(typeface, text, 40.0f, maxWidth - 60.0f);
        BitmapInfo textInfo = renderText(text, typeface, textSize, BLACK_TEXT, 0);

        return renderToBitmap(textInfo.width + 60.0f, textInfo.height + 34.0f,
                new ShapeDrawer(this, textInfo, 1));
    }

    public final void drawScaled(Canvas canvas, BitmapInfo bitmap, float x, float y, float zoom, float transparency) {
        // Elements almost fully shrunk or almost fully transparent are not drawn at all.
        if (zoom <= 0.02F || transparency <= 0.02F) return;

        float zoomChange = zoom - 1.0F;
        float width;
        // When the zoom is within 0.004 of 1, the bitmap's own size is used so it is not
        // resampled.
        if (Math.abs(zoomChange) > 0.004F) {
            width = Math.max(1, (int) (bitmap.width * zoom));
        } else {
            width = bitmap.width;
        }

        float height;
        if (Math.abs(zoomChange) > 0.004F) {
            height = Math.max(1, (int) (bitmap.height * zoom));
        } else {
            height = bitmap.height;
        }

        // The rectangle is centred on (x, y) and truncated to whole units so the edges do not fall
        // between pixels.
        float left = (int) (x - width / 2.0F);
        float top = (int) (y - height / 2.0F);

        RectF rect = this.tempRect;
        rect.set(left, top, width + left, height + top);

        int opacity = (int) (Math.min(1.0F, transparency) * 255.0F);
        Paint paint = this.bitmapPaint;
        paint.setAlpha(opacity);

        canvas.drawBitmap(bitmap.bitmap, null, rect, paint);
        // Alpha goes back to full because the same paint draws every element.
        paint.setAlpha(255);
    }

    public final BitmapInfo createRoundedImage(
            Bitmap image,
            float maxWidth,
            float maxHeight
    ) {
        // Uniform fit scale; both sizes are at least 1 pixel after truncation.
        float scaleFactor = Math.min(maxWidth / image.getWidth(), maxHeight / image.getHeight());

        int targetWidth = Math.max(1, (int) (image.getWidth() * scaleFactor));
        int targetHeight = Math.max(1, (int) (image.getHeight() * scaleFactor));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                image, targetWidth, targetHeight, true
        );

        float width = targetWidth;
        float height = targetHeight;
        Bitmap roundedBitmap = createBitmap(width, height);

        RectF rectF = this.tempRect;
        rectF.set(0.0f, 0.0f, width, height);
        Canvas canvas = new Canvas(roundedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Drawing a rounded rectangle with a clamp-mode shader fills the 22-unit rounded shape
        // with the scaled image.
        paint.setShader(new BitmapShader(
                scaledBitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
        ));

        float cornerRadius = 22.0f;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // createScaledBitmap can return the input when the size already matches; the input image
        // belongs to the slide's list, so only a separate copy is recycled here.
        if (scaledBitmap != image) {
            scaledBitmap.recycle();
        }

        return addShadow(roundedBitmap, 16, 10, 90);
    }

    public final BitmapInfo addShadow(Bitmap source, int radius, int offsetY, int alpha) {
        // Padding is three times the radius on every side to leave room for the blur. For example,
        // radius 16 gives 48, making the bitmap 96 larger in each direction.
        int pad = radius * 3;
        float padding = pad;
        float doublePad = 2.0f * padding;

        Bitmap shadowBitmap = createBitmap(source.getWidth() + doublePad, source.getHeight() + doublePad);
        Canvas canvas = new Canvas(shadowBitmap);

        int[] offset = new int[2];
        Paint paint = new Paint();
        // Converts the radius to a blur sigma.
        paint.setMaskFilter(new BlurMaskFilter(
                (radius - 0.5f) / 0.57735f,
                BlurMaskFilter.Blur.NORMAL
        ));

        // The offset array receives where the blurred alpha sits relative to the source's corner,
        // since the blur spreads beyond the source edges.
        Bitmap alphaMask = source.extractAlpha(paint, offset);

        Paint shadow = shadowPaint;
        shadow.setColor(Color.BLACK);
        shadow.setAlpha(alpha);

        // The shadow is drawn at the padded position and moved down by offsetY, then the source is
        // drawn over it at the padding.
        canvas.drawBitmap(alphaMask, offset[0] + pad, pad + offsetY + offset[1], shadow);

        alphaMask.recycle();

        canvas.drawBitmap(source, padding, padding, null);

        return new BitmapInfo(shadowBitmap);
    }

    public final void drawElement(Canvas canvas, TimedElement element, double time, double duration) {
        String type = element.animation;
        double start = element.start;
        if (FilmHelpers.equal(type, "until")) {
            // "until" elements are visible only from their start up to, but not including, their
            // end time; their growth starts from a 0.55 overshoot.
            if (time < start) return;
            if (time >= element.endTime) return;

            double elapsed = time - start;
            drawScaled(canvas, element.bitmap, element.x, element.y,
                    FilmHelpers.easedProgress(elapsed, 0.32, 0.55), FilmHelpers.quickRamp(elapsed));
            return;
        }

        if (time < start) return;

        double elapsed = time - start;

        switch (type) {
            case "fade": {
                // Fade reaches full opacity after 0.25 s, at full size.
                double alpha = Math.min(1.0, elapsed / 0.25);
                drawScaled(canvas, element.bitmap, element.x, element.y, 1.0f, (float) alpha);
                return;
            }
            case "slam": {
                // Slam shrinks from 1.8 to 1 over 0.16 s and is opaque after 0.08 s; for example,
                // at 0.08 s the scale is 1.4.
                float scale = elapsed >= 0.16 ? 1.0F : (float) (1.8 - 0.8 * elapsed / 0.16);
                double alpha = Math.min(1.0, elapsed / 0.08);
                drawScaled(canvas, element.bitmap, element.x, element.y, scale, (float) alpha);
                return;
            }
            case "drift": {
                double alpha = Math.min(1.0, elapsed / 0.12);
                double easing = FilmHelpers.easeOutBack(elapsed / 0.36) * 0.4 + 0.6;
                // Drift grows by 4% across the slide using absolute slide time (duration at least
                // 0.5 s), multiplied by an entry ease that runs from 0.6 toward 1 over 0.36 s.
                double scale = 0.04 * time / Math.max(0.5, duration) + 1.0;
                double dynamicScale = scale * easing;

                drawScaled(canvas, element.bitmap, element.x, element.y, (float) dynamicScale, (float) alpha);
                return;
            }
            case "still": {
                drawScaled(canvas, element.bitmap, element.x, element.y, 1.0f, 1.0f);
                return;
            }
            default:
                // "pop", "pop0" and any other type fall through to the shared grow-in below.
                break;
        }

        // The first element of a slide overshoots when it pops in at time zero.
        boolean kick = type.equals("pop0") && start == 0.0;
        double overshoot = kick ? 0.55 : 0.0;

        drawScaled(canvas, element.bitmap, element.x, element.y,
                FilmHelpers.easedProgress(elapsed, 0.32, overshoot), FilmHelpers.quickRamp(elapsed));
    }

    public final BitmapInfo renderToBitmap(float width, float height, Function3 drawer) {
        Bitmap bitmap = createBitmap(width, height);

        // The drawer receives the bitmap's real size after truncation and the 1-pixel minimum, not
        // the requested floats.
        drawer.invoke(new Canvas(bitmap), (float) bitmap.getWidth(), (float) bitmap.getHeight());

        return new BitmapInfo(bitmap);
    }

    public final TableLayout buildTable(TableSpec spec) {
        List headers = spec.columns;
        boolean revealsRow = spec.isNew;
        List rows = spec.rows;
        float availableWidth = isLandscape ? 0.8f : 0.94f;
        // For example, a landscape table is 1536 wide. With three headers the first column is 34%
        // (522), and each further slot is (1536 - 522) / 3 = 338.
        int tableWidth = (int) (canvasWidth * availableWidth);
        float tableWidthF = tableWidth;
        // the first column is wider than the others
        float firstColumnRatio = headers.size() <= 2 ? 0.4f : 0.34f;
        int colWidth = (int) (firstColumnRatio * tableWidthF);
        // width of each remaining column
        float spacing = (float) (tableWidth - colWidth) / Math.max(1, headers.size());

        // Boundaries start with 0 and the first column's end, then one end per header: for three
        // headers, [0, 522, 860, 1198, 1536].
        List boundaries = CollectionsKt.mutableListOf(new Integer[]{0, colWidth});
        IntRange headerIndices = CollectionsKt.getIndices(headers);
        ArrayList<Integer> columnEnds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(headerIndices, 10));
        Iterator iterator = headerIndices.iterator();
        while (true) {
            IntProgressionIterator indexIterator = (IntProgressionIterator) iterator;
            if (!indexIterator.hasNext()) {
                break;
            }
            columnEnds.add((int) ((indexIterator.nextInt() + 1) * spacing + colWidth));
        }
        ArrayList columns = new ArrayList(CollectionsKt.plus(boundaries, columnEnds));

        // Each row is 72 tall plus 158 for the header and margins, so four rows give 446.
        int tableHeight = rows.size() * 72 + 158;
        int strokeColor = Color.rgb(212, 212, 218);
        int rowCount = rows.size();
        float tableHeightF = tableHeight;

        BitmapInfo table = renderToBitmap(tableWidthF, tableHeightF,
                new TableImageDrawer(rowCount, this, tableWidth, columns, headers, rows, strokeColor));

        BitmapInfo previousTable;
        if (revealsRow) {
            // When the last row is revealed, a second image is drawn with one fewer row to serve
            // as the before state.
            previousTable = renderToBitmap(tableWidthF, tableHeightF,
                    new TableImageDrawer(rows.size() - 1, this, tableWidth, columns, headers, rows, strokeColor));
        } else {
            previousTable = table;
        }

        // Pixels present in the full table but not in the one without the last row.
        Bitmap revealMask;
        if (revealsRow) {
            revealMask = createBitmap(table.width, table.height);
            Canvas canvas = new Canvas(revealMask);
            // Starts fully opaque so the DST_IN pass copies the full table's alpha, before DST_OUT
            // removes what the shorter table already covers.
            canvas.drawColor(Color.BLACK);

            Paint inPaint = new Paint();
            inPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(table.bitmap, 0.0f, 0.0f, inPaint);

            Paint outPaint = new Paint();
            outPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(previousTable.bitmap, 0.0f, 0.0f, outPaint);
        } else {
            revealMask = null;
        }

        IntRange rowIndices = CollectionsKt.getIndices(rows);
        ArrayList<Integer> rowOffsets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rowIndices, 10));
        Iterator rowIterator = rowIndices.iterator();
        while (true) {
            IntProgressionIterator indexIterator = (IntProgressionIterator) rowIterator;
            if (!indexIterator.hasNext()) {
                return new TableLayout(table, previousTable, revealMask, rowOffsets, columns);
            }
            // Row offsets are (index + 1) * 72 + 144, so four rows give 216, 288, 360 and 432.
            rowOffsets.add((indexIterator.nextInt() + 1) * 72 + 144);
        }
    }

    public final BitmapInfo renderText(
            String text,
            Typeface typeface,
            int fontSize,
            int textColor,
            int strokeWidth
    ) {
        Rect bounds = new Rect();

        // Empty text skips measuring; empty or inked-out bounds become 1x1 so a valid bitmap still
        // results.
        if (text.length() > 0) {
            configureTextPaint(typeface, fontSize).getTextBounds(text, 0, text.length(), bounds);
        }

        if (bounds.isEmpty()) {
            bounds.set(0, 0, 1, 1);
        }

        float padding = strokeWidth;
        float doublePad = padding * 2.0f;

        // The bitmap adds the stroke width on each side plus a 2-pixel margin. For example,
        // strokeWidth 2 adds 8 to each size.
        Bitmap result = createBitmap(bounds.width() + doublePad + 4.0f, bounds.height() + doublePad + 4.0f);

        if (text.length() > 0) {
            Canvas canvas = new Canvas(result);
            Paint paint = configureTextPaint(typeface, fontSize);

            float origin = padding + 2.0f;
            // Subtracting the bounds' left and top puts the glyphs' ink exactly at the margin,
            // since text bounds are measured from the baseline origin.
            float offsetX = origin - bounds.left;
            float offsetY = origin - bounds.top;

            if (strokeWidth > 0) {
                // The outline is drawn first in black at twice the stroke width, so half of it
                // shows outside the glyphs; the fill colour then covers the inside.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(doublePad);
                paint.setColor(Color.BLACK);

                canvas.drawText(text, offsetX, offsetY, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            paint.setColor(textColor);
            canvas.drawText(text, offsetX, offsetY, paint);
        }

        return new BitmapInfo(result);
    }

    public final float measureTextWidth(Typeface font, int textSize, String text) {
        // Measuring goes through the shared text paint, so it overwrites any typeface or size set
        // before it.
        return configureTextPaint(font, textSize).measureText(text);
    }
}
