/*
 * Checks the MIDP drawing layer against real Android bitmaps. A Graphics object wraps a Canvas
 * over a 480x320 ARGB bitmap, and each test draws onto it. The pixels are then read back either as
 * letters, through pixels and the six colours of the 3x2 test image, or as the bounds of
 * everything drawn, through ink. The cases cover anchors, the eight region transforms, clipping
 * and translation, scaled and turned regions, PNG loading and font metrics.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cl.gun2.GameTestRunner;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** MIDP Graphics, Image and Font on real bitmaps, as the game draws its 480x320 screen. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	// Letters name the six colours of the 3x2 test image "ABC/DEF"; '.' is an untouched pixel.
	private static final String LETTERS = "ABCDEF";
	/**
	 * All six colours are opaque, so none of them can be confused with the untouched value 0.
	 */
	private static final int[] COLOURS = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff};

	private final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(new android.graphics.Canvas(screen));

	@Test
	public void anchorsPlaceImagesAndText() {
		Image abc = abc();
		g.drawImage(abc, 100, 100, Graphics.TOP | Graphics.LEFT);
		g.drawImage(abc, 200, 100, Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(abc, 0, 0, 3, 2, 0, 300, 100, Graphics.BOTTOM | Graphics.RIGHT);
		// TOP|LEFT at (100, 100) covers x 100–102 and y 100–101. The read starts one pixel
		// outside, so the frame around the image is blank.
		assertEquals("...../.ABC./.DEF./.....", pixels(99, 99, 5, 4));
		// Centring a 3x2 image at (200, 100) puts its corner at 200 − 3/2 = 199 and 100 − 2/2 =
		// 99.
		assertEquals("...../.ABC./.DEF./.....", pixels(198, 98, 5, 4));
		// BOTTOM|RIGHT at (300, 100) puts the corner at 300 − 3 = 297 and 100 − 2 = 98.
		assertEquals("...../.ABC./.DEF./.....", pixels(296, 97, 5, 4));
		// TileMap's text anchors 3, 6 and 10 centre the text's height on y.
		Font font = g.getFont();
		// These are the MIDP anchors 1|2 = 3, 2|4 = 6 and 2|8 = 10.
		int[] anchors = {Graphics.HCENTER | Graphics.VCENTER, Graphics.VCENTER | Graphics.LEFT, Graphics.VCENTER | Graphics.RIGHT};
		for (int anchor : anchors) {
			screen.eraseColor(0);
			g.drawString("Hg", 240, 160, anchor);
			Rect ink = ink();
			// The ink must sit within half a font height above and below y 160, with one pixel
			// allowed for rounding.
			assertTrue("anchor " + anchor + " " + ink, ink.top >= 160 - font.getHeight() / 2 && ink.top < 160
					&& ink.bottom > 160 && ink.bottom <= 160 + font.getHeight() / 2 + 1);
			// The anchor decides which horizontal edge of the ink must fall within 3 pixels of x
			// 240: the middle for 3, the left for 6, the right for 10.
			int x = anchor == 3 ? (ink.left + ink.right) / 2 : anchor == 6 ? ink.left : ink.right;
			assertTrue("anchor " + anchor + " " + ink, Math.abs(x - 240) <= 3);
		}
	}

	@Test
	public void transformsTurnAndMirrorTheRegion() {
		Image abc = abc();
		// These follow the MIDP transform codes, for example 2 mirrors and 5 turns a quarter
		// clockwise. Codes 4–7 produce a 2x3 box.
		String[] expected = {"ABC/DEF", "DEF/ABC", "CBA/FED", "FED/CBA", "AD/BE/CF", "DA/EB/FC", "CF/BE/AD", "FC/EB/DA"};
		for (int t = 0; t < 8; t++) {
			screen.eraseColor(0);
			g.drawRegion(abc, 0, 0, 3, 2, t, 10, 10, Graphics.TOP | Graphics.LEFT);
			assertEquals("transform " + t, expected[t], pixels(10, 10, t < 4 ? 3 : 2, t < 4 ? 2 : 3));
			// An image of the region made with the transform holds the same, with w and h swapped by a quarter turn.
			Image made = Image.createImage(abc, 0, 0, 3, 2, t);
			screen.eraseColor(0);
			g.drawImage(made, 10, 10, Graphics.TOP | Graphics.LEFT);
			assertEquals("image " + t, expected[t], pixels(10, 10, made.getWidth(), made.getHeight()));
		}
		// The anchor places the turned box: ROT90 at BOTTOM|RIGHT ends at the anchor.
		screen.eraseColor(0);
		g.drawRegion(abc, 0, 0, 3, 2, 5, 100, 100, Graphics.BOTTOM | Graphics.RIGHT);
		// The turned box is 2 wide and 3 high, so its corner is at (98, 97).
		assertEquals("..../.DA./.EB./.FC./....", pixels(97, 96, 4, 5));
	}

	@Test
	public void clipTranslateAndRect() {
		g.setColor(0xff0000);
		g.setClip(10, 10, 20, 20);
		// The clip (10, 10, 20, 20) limits the fill to x and y 10–29.
		g.fillRect(0, 0, 100, 100);
		assertEquals(0, screen.getPixel(9, 10));
		assertEquals(0xffff0000, screen.getPixel(10, 10));
		assertEquals(0xffff0000, screen.getPixel(29, 29));
		assertEquals(0, screen.getPixel(30, 29));
		// A new clip replaces the old one: drawing reaches outside it, not inside it.
		g.setColor(0x0000ff);
		g.setClip(50, 50, 10, 10);
		g.fillRect(0, 0, 100, 100);
		assertEquals(0xff0000ff, screen.getPixel(55, 55));
		assertEquals(0xffff0000, screen.getPixel(15, 15));
		// translate moves the origin for drawing and for later clips.
		g.setClip(0, 0, 480, 320);
		g.translate(200, 100);
		// After the translate, this clip covers screen pixels 200–204 and 100–104.
		g.setClip(0, 0, 5, 5);
		g.fillRect(-10, -10, 100, 100);
		assertEquals(0, screen.getPixel(199, 100));
		assertEquals(0xff0000ff, screen.getPixel(200, 100));
		assertEquals(0xff0000ff, screen.getPixel(204, 104));
		assertEquals(0, screen.getPixel(205, 104));
		// drawRect's outline covers w + 1 by h + 1 pixels.
		g.translate(-200, -100);
		g.setClip(0, 0, 480, 320);
		g.drawRect(300, 200, 3, 2);
		// An outline of 3 by 2 covers 300–303 and 200–202.
		assertEquals(new Rect(300, 200, 304, 203), ink(300 - 5, 200 - 5, 15, 15));
		assertEquals(0, screen.getPixel(301, 201));
	}

	@Test
	public void scaledAndTurnedRegion() {
		Image abc = abc();
		int centre = Graphics.HCENTER | Graphics.VCENTER;
		// Scale 2 doubles the box about the anchor: centred stays centred, top-left stays top-left.
		g.drawRegion(abc, 0, 0, 3, 2, 0, 240, 160, centre, 2f, 0f);
		g.drawRegion(abc, 0, 0, 3, 2, 0, 100, 100, Graphics.TOP | Graphics.LEFT, 2f, 0f);
		// Scaling happens about the anchor point. The unscaled corner (239, 159) lies 1 pixel from
		// (240, 160), so it moves to 240 − 2 = 238 and 160 − 2 = 158.
		assertEquals(new Rect(238, 158, 244, 162), ink(200, 130, 80, 60));
		assertEquals(new Rect(100, 100, 106, 104), ink(90, 90, 30, 30));
		// The four scaled corner pixels are A, C, D and F, so the image is enlarged without being
		// turned.
		assertEquals("AC/DF", pixels(100, 100, 1, 1) + pixels(105, 100, 1, 1) + "/" + pixels(100, 103, 1, 1) + pixels(105, 103, 1, 1));
		// Angle 90 turns clockwise about the anchor, as ROT90 does.
		screen.eraseColor(0);
		g.drawRegion(abc, 0, 0, 3, 2, 0, 240, 160, centre, 1f, 90f);
		String turned = pixels(238, 158, 4, 5);
		screen.eraseColor(0);
		g.drawRegion(abc, 0, 0, 3, 2, 5, 240, 160, centre);
		// A 90° angle gives the same pixels as transform 5.
		assertEquals(pixels(238, 158, 4, 5), turned);
		assertEquals("..../.DA./.EB./.FC./....", turned);
	}

	@Test
	public void createImageLoadsAShippedPng() throws IOException {
		Image btn = Image.createImage("/bin/btn.png");
		assertEquals(101, btn.getWidth());
		assertEquals(30, btn.getHeight());
		// The middle of the shipped button PNG has this colour and its bottom-right corner is
		// transparent. A missing file must raise IOException.
		assertEquals(0xff505860, btn.getBitmap().getPixel(50, 15));
		assertEquals(0, btn.getBitmap().getPixel(100, 29));
		try {
			Image.createImage("/bin/none.png");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void fontMetrics() {
		int small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		int medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		int large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		assertTrue(small + " " + medium + " " + large, small < medium && medium < large);
		// The game lays text out char by char (GameUtil, DialogBubble) and also by whole strings.
		for (Font font : new Font[] {Font.getFont(0, 0, 8), Font.getFont(0, 1, 0), Font.getFont(64, 1, 16)}) {
			String text = "Level 12: Shoot the targets!";
			int sum = 0;
			for (char c : text.toCharArray()) {
				sum += font.charWidth(c);
			}
			// Adding the widths of the characters one by one must give the same total as
			// stringWidth, so both ways of laying out text agree.
			assertEquals(sum, font.stringWidth(text));
			assertTrue(font.getBaselinePosition() > 0 && font.getBaselinePosition() < font.getHeight());
		}
	}

	/** The 3x2 image ABC/DEF. */
	private static Image abc() {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 6; i++) {
			bitmap.setPixel(i % 3, i / 3, COLOURS[i]);
		}
		try {
			// The Image constructor that takes a Bitmap is used through reflection, with
			// setAccessible(true).
			Constructor<Image> c = Image.class.getDeclaredConstructor(Bitmap.class);
			c.setAccessible(true);
			return c.newInstance(bitmap);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The w x h pixels at (x, y) as letters, rows split by '/'; '?' for a colour not in the image. */
	private String pixels(int x, int y, int w, int h) {
		StringBuilder s = new StringBuilder();
		for (int j = 0; j < h; j++) {
			s.append(j > 0 ? "/" : "");
			for (int i = 0; i < w; i++) {
				int p = screen.getPixel(x + i, y + j);
				int k = 0;
				while (k < 6 && COLOURS[k] != p) {
					k++;
				}
				// An untouched pixel shows as '.', one of the six colours as its letter, and any
				// other colour as '?'.
				s.append(p == 0 ? '.' : k < 6 ? LETTERS.charAt(k) : '?');
			}
		}
		return s.toString();
	}

	private Rect ink() {
		return ink(0, 0, 480, 320);
	}

	/** The bounds of the drawn (non-clear) pixels in the given area. */
	private Rect ink(int x, int y, int w, int h) {
		Rect r = new Rect();
		// Each drawn pixel is added to the rectangle with union. If nothing is drawn, an empty
		// Rect is returned.
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				if (screen.getPixel(i, j) != 0) {
					r.union(new Rect(i, j, i + 1, j + 1));
				}
			}
		}
		return r;
	}
}
