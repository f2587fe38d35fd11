/*
 * Builds MIDP fonts as anti-aliased android Paints and caches one per face, style and size, so
 * repeated getFont calls share one Font and Graphics can copy its paint for text. Widths come from
 * Paint.measureText rounded to whole pixels, and height and baseline are read once from the font
 * metrics in the constructor.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * MIDP Font backed by an android Paint. SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE are 16, 20 and
 * 24 px text on the 480x320 screen.
 */
public class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    /**
     * Guarded by getFont's class lock; fonts are never removed.
     */
    private static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int baseline;

    private Font(int face, int style, int size) {
        // MIDP's bold and italic bits are android's Typeface.BOLD and Typeface.ITALIC.
        paint.setTypeface(Typeface.create(face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT, style & 3));
        // Any size other than SIZE_SMALL or SIZE_LARGE, including unknown values, gets the medium
        // 20 px.
        paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative above the baseline, so descent minus ascent is the full line height
        // and minus ascent is the baseline's distance from the top.
        height = metrics.descent - metrics.ascent;
        baseline = -metrics.ascent;
    }

    public static synchronized Font getFont(int face, int style, int size) {
        // Packs the three values into one key, e.g. FACE_PROPORTIONAL, STYLE_BOLD, SIZE_LARGE
        // gives (64 << 16) | (1 << 8) | 16 = 4194576; each MIDP constant fits in its own byte.
        Integer key = (face << 16) | (style << 8) | size;
        Font font = fonts.get(key);
        if (font == null) {
            font = new Font(face, style, size);
            fonts.put(key, font);
        }
        return font;
    }

    public int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    public int stringWidth(String str) {
        return Math.round(paint.measureText(str));
    }

    public int getHeight() {
        return height;
    }

    /** Distance from the top of the text to its baseline. */
    public int getBaselinePosition() {
        return baseline;
    }
}
