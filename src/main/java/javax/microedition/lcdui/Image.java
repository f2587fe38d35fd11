/*
 * Wraps an android Bitmap as a MIDP Image. One factory decodes a PNG from the class path; the
 * other renders a transformed region of an existing image into a new ARGB bitmap through
 * Graphics.drawRegion, so both drawing paths share the same transform handling.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * MIDP Image holding an android Bitmap.
 */
public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Loads a PNG from the class path, e.g. "/bin/x.png". */
    public static Image createImage(String name) throws IOException {
        // Class-relative lookup, so a name with a leading slash is resolved from the class path
        // root.
        InputStream in = Image.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + name);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + name);
            }
            return new Image(bitmap);
        } finally {
            // Closed in finally, so the stream is released whether decoding returns a bitmap or
            // throws.
            in.close();
        }
    }

    /** A new image of the region of image, turned by one of the eight MIDP transforms. */
    public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
        // Transforms 4 to 7 are the quarter turns, which swap the new bitmap's width and height.
        boolean turned = transform >= 4;
        Bitmap bitmap = Bitmap.createBitmap(turned ? height : width, turned ? width : height, Bitmap.Config.ARGB_8888);
        // Drawn at (0, 0) with TOP|LEFT, so the transformed region exactly fills the new bitmap.
        new Graphics(new android.graphics.Canvas(bitmap)).drawRegion(image, x, y, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
        return new Image(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
