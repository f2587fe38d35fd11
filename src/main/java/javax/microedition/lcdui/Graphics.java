/*
 * Implements MIDP drawing on an android Canvas: colour and font live in two Paints, and clip and
 * origin are kept in fields and mirrored onto the canvas's save stack. Before each draw, alignX
 * and alignY resolve anchors to a top-left corner. setClip rebuilds the canvas state from the save
 * count taken at construction, so it depends on translate having kept translateX and translateY
 * current. drawRegion maps a source rectangle through a Matrix built from the transform tables,
 * optionally scaled and rotated about the anchor.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * MIDP Graphics drawn onto an android.graphics.Canvas. Colours are 0xRRGGBB and always opaque.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    // Mirror flag and clockwise turn of the eight MIDP transforms, indexed by transform number:
    // NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270, MIRROR_ROT90.
    private static final boolean[] MIRRORED = {false, true, true, false, true, false, false, true};
    /**
     * Indexed by the MIDP transform number, which must be 0..7 or drawRegion throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TURNS = {0, 180, 0, 180, 270, 90, 270, 90};

    private final android.graphics.Canvas canvas;
    /**
     * Save depth when this Graphics was made; setClip restores to it, so the old clip is dropped
     * rather than intersected.
     */
    private final int baseSaveCount;
    // Flags 0: no anti-aliasing or filtering (android's default Paint has both), so shapes and
    // unscaled images land on whole pixels as in MIDP.
    private final Paint paint = new Paint(0);
    private final Paint textPaint = new Paint(0);
    /**
     * Used only when drawRegion scales or rotates, so stretched bitmaps are smoothed while plain
     * draws stay pixel-exact.
     */
    private final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int color;
    private Font font;
    /**
     * The clip exactly as passed to setClip; translate does not change these values.
     */
    private int clipX, clipY, clipWidth, clipHeight;
    private int translateX, translateY;

    public Graphics(android.graphics.Canvas canvas) {
        this.canvas = canvas;
        baseSaveCount = canvas.getSaveCount();
        // Starts with black, the medium system font and a clip covering the whole canvas.
        setColor(0);
        setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void setColor(int rgb) {
        // The alpha byte is dropped and forced to 0xFF below, e.g. setColor(0x80FF0000) stores
        // 0xFF0000 and paints opaque red.
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
        textPaint.setColor(0xFF000000 | color);
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font font) {
        this.font = font;
        textPaint.set(font.paint);
        // Paint.set copies every attribute of the font's paint, colour included, so the current
        // colour is put back here.
        textPaint.setColor(0xFF000000 | color);
    }

    public Font getFont() {
        return font;
    }

    /** Replaces the clip (MIDP setClip does not intersect with the old one). */
    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        // Popping to the base count undoes the old clip and any translation, so the translation is
        // replayed before clipping; the new clip is therefore relative to the current origin.
        canvas.restoreToCount(baseSaveCount);
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.clipRect(x, y, x + width, y + height);
    }

    /** Moves the origin; later drawing and clips are relative to it, as in MIDP. */
    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
        // Applied to the current canvas state and also recorded, so the next setClip can replay
        // it.
        canvas.translate(x, y);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void fillRect(int x, int y, int width, int height) {
        // Zero or negative sizes draw nothing.
        if (width > 0 && height > 0) {
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    /** The outline covers width + 1 by height + 1 pixels, as in MIDP. */
    public void drawRect(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            return;
        }
        // Four one-pixel strips, e.g. drawRect(10, 10, 4, 2) covers x 10..14 and y 10..12, an
        // outline of 5 by 3.
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y, 1, height + 1);
        fillRect(x + width, y, 1, height + 1);
    }

    public void drawString(String str, int x, int y, int anchor) {
        int left = alignX(x, font.stringWidth(str), anchor);
        // With BASELINE, y is the baseline itself; otherwise the top of the text box comes from
        // the anchor and the font's baseline offset is added, e.g. TOP at y 100 with a baseline of
        // 15 draws at 115.
        int baseline = (anchor & BASELINE) != 0 ? y : alignY(y, font.getHeight(), anchor) + font.getBaselinePosition();
        canvas.drawText(str, left, baseline, textPaint);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        // Drawn unscaled with the unfiltered paint at the aligned top-left corner.
        canvas.drawBitmap(img.getBitmap(), alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor), paint);
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        drawRegion(src, xSrc, ySrc, width, height, transform, xDest, yDest, anchor, 1f, 0f);
    }

    /**
     * drawRegion whose result is then scaled by scale and turned clockwise by angle degrees, both
     * about the anchor point (xDest, yDest). Scale 1 and angle 0 draw as the plain drawRegion.
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor, float scale, float angle) {
        // A quarter turn swaps the region's width and height on screen, and the anchor is resolved
        // against the swapped size, e.g. ROT90 (transform 5) of a 30x10 region occupies 10x30.
        int turn = TURNS[transform];
        int destWidth = turn % 180 == 0 ? width : height;
        int destHeight = turn % 180 == 0 ? height : width;
        // Map the region's own 0..width, 0..height box: centre it, mirror, turn, then place it.
        Matrix matrix = new Matrix();
        // Centring first makes the mirror and the turn happen about the region's middle, so the
        // result still fills a box that starts at its aligned corner.
        matrix.setTranslate(-width / 2f, -height / 2f);
        if (MIRRORED[transform]) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(turn);
        // Moves the centre to the middle of the aligned destination box, e.g. a 10x30 box anchored
        // TOP|LEFT at (0, 0) has its centre at (5, 15).
        matrix.postTranslate(alignX(xDest, destWidth, anchor) + destWidth / 2f, alignY(yDest, destHeight, anchor) + destHeight / 2f);
        boolean plain = scale == 1f && angle == 0f;
        if (!plain) {
            // Applied after placement, so scaling and turning pivot on the anchor point rather
            // than on the image centre.
            matrix.postScale(scale, scale, xDest, yDest);
            matrix.postRotate(angle, xDest, yDest);
        }
        canvas.save();
        canvas.concat(matrix);
        // The source rectangle is drawn into the region's own 0..width, 0..height box, which the
        // concatenated matrix then moves; restore removes the matrix but keeps the clip set before
        // it.
        canvas.drawBitmap(src.getBitmap(), new Rect(xSrc, ySrc, xSrc + width, ySrc + height), new Rect(0, 0, width, height), plain ? paint : filterPaint);
        canvas.restore();
    }

    private static int alignX(int x, int width, int anchor) {
        if ((anchor & HCENTER) != 0) {
            // Integer halving, e.g. width 5 at x 100 starts at 100 - 2 = 98.
            return x - width / 2;
        }
        // Without HCENTER or RIGHT, which includes LEFT and anchor 0, x is the left edge.
        return (anchor & RIGHT) != 0 ? x - width : x;
    }

    private static int alignY(int y, int height, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - height / 2;
        }
        // Without VCENTER or BOTTOM, which includes TOP and BASELINE, y is the top edge.
        return (anchor & BOTTOM) != 0 ? y - height : y;
    }
}
