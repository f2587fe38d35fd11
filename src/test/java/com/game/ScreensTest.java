/*
 * Tests the screen flow, music and the drawing helpers. One test walks from the menu through a
 * level and its result panel to the trial gate and back. It checks the music each screen plays and
 * the sound toggle. The other draws on a 480x320 bitmap that blank clears to black, and drawn
 * scans it for the box of non-black pixels and a count of one colour.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.cl.gun2.GameTestRunner;
import com.cl.gun2.R;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** Screens and music, sound on/off, drawing helpers on a real bitmap. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/**
	 * blank replaces this bitmap on each call, and drawn reads whichever one it made last.
	 */
	private Bitmap bitmap;

	private Graphics blank() {
		bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		// Black is the background; drawn treats every black pixel as empty.
		bitmap.eraseColor(0xff000000);
		Graphics g = new Graphics(new android.graphics.Canvas(bitmap));
		g.setFont(GameConfig.smallFont);
		return g;
	}

	/** The box {left, top, right, bottom} of what is drawn, and how many pixels have the colour. */
	private int[] drawn(int color) {
		// The box starts inverted, so the first drawn pixel sets it; r[4] counts pixels that equal
		// color.
		int[] r = { 480, 320, -1, -1, 0 };
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 480; x++) {
				int p = bitmap.getPixel(x, y);
				if (p != 0xff000000) {
					// Colour 0 matches no opaque pixel, so callers pass 0 when they want only the
					// box.
					r = new int[] { Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y), r[4] + (p == color ? 1 : 0) };
				}
			}
		}
		return r;
	}

	@Test
	public void screensGoMenuLevelResultMenuWithTheirMusicAndSoundToggles() {
		// Lets Robolectric's MediaPlayer prepare: 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		CGame game = Play.launch();
		assertEquals(R.raw.menu, CoreTest.music());
		MediaPlayer menuMusic = SoundManager.currentPlayer.mediaPlayer;
		// Taps the menu's first button, which starts level 0.
		Play.tap(240, 130);
		Play.waitLoaded();
		assertEquals(2, CGame.gameState);
		assertEquals(R.raw.scene1, CoreTest.music());
		// A player left in state END shows the menu's player was released.
		assertEquals("the menu's player is let go", ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		CGame.killCount = 10;
		Play.ticks(1);
		assertEquals(5, CGame.gameState);
		assertEquals("the result panel", 0xffceb66c, game.getFrame().getPixel(30, 150));
		// Won: on to level 1, which the trial gate holds; its Menu button goes back.
		Play.tap(240, 160);
		// Winning level 0 leads to the trial gate, state 7, because the game is unpaid.
		assertEquals(7, CGame.gameState);
		Play.tap(295, 200);
		Play.ticks(1);
		assertEquals(0, CGame.gameState);
		assertEquals(R.raw.menu, CoreTest.music());
		// The sound button; pressing it twice turns sound off and then back on.
		Play.tap(240, 250);
		Play.ticks(1);
		assertFalse(CGame.soundOn);
		// With sound off no player exists at all.
		assertNull(SoundManager.currentPlayer);
		Play.tap(240, 250);
		Play.ticks(1);
		assertTrue(CGame.soundOn);
		assertEquals(R.raw.menu, CoreTest.music());
	}

	@Test
	public void drawingHelpersDrawGlyphsButtonsAndText() {
		Play.launch();
		// Number glyphs: right-aligned in their box, clipped to it, in the colour of their set.
		TileMap.drawTextBox(blank(), "12", new short[] { 100, 100, 60, 20 }, 0);
		int[] r = drawn(0xffffffff);
		// A box from x 100, 60 wide, ends at 159, so right-aligned digits end at or before 159.
		assertTrue(r[0] >= 147 && r[2] <= 159 && r[1] >= 106 && r[3] <= 115 && r[4] > 20);
		TileMap.drawTextBox(blank(), "12", new short[] { 100, 100, 60, 20 }, 2);
		assertTrue(drawn(0xffffff00)[4] > 20);
		// Nine digits do not fit in 30 px; they are clipped to x 100..129.
		TileMap.drawTextBox(blank(), "123456789", new short[] { 100, 100, 30, 20 }, 0);
		r = drawn(0);
		assertTrue(r[0] >= 100 && r[2] < 130);

		// A button shows its active image when selected or disabled, and its plain one otherwise.
		ClickableSprite button = ClickableSprite.create(GameUtil.loadImage("btn"), GameUtil.loadImage("btn_on"));
		button.setPosition(100, 100);
		int plain = GameUtil.loadImage("btn").getBitmap().getPixel(50, 15);
		int active = GameUtil.loadImage("btn_on").getBitmap().getPixel(50, 15);
		boolean[][] looks = { { false, false }, { true, false }, { false, true } };
		for (boolean[] look : looks) {
			button.setSelected(look[0]);
			button.setDisabled(look[1]);
			Graphics g = blank();
			button.draw(g);
			// Selected or disabled shows the active image and otherwise the plain one, compared by
			// the pixels read above.
			assertEquals(look[0] || look[1] ? active : plain, bitmap.getPixel(100, 100));
		}

		// Outlined text has its outline colour round it; x -1 centres a text on the screen.
		GameUtil.drawOutlinedText(blank(), "Hi", 100, 100, 17, 0xffffff, 0xff0000);
		r = drawn(0xffffffff);
		int left = bitmap.getPixel(r[0], (r[1] + r[3]) / 2);
		// The outline colour is red, so the pixel left of the text has zero green and blue.
		assertTrue(r[4] > 0 && left != 0xff000000 && (left & 0xffff) == 0);
		GameUtil.drawCenteredText(blank(), "Centre", -1, 100, 20, 0xffffff, -1);
		// x -1 centres the text on the 480 px screen, within 1 px.
		assertEquals((480 - GameConfig.smallFont.stringWidth("Centre")) / 2, drawn(0)[0], 1);
		// Wrapped text stays in its width, one line under another.
		Graphics g = blank();
		int lineHeight = GameConfig.smallFont.getHeight();
		// Six words in 60 px wrap to 4 lines, each lineHeight + 2 high.
		assertEquals(4 * (lineHeight + 2), GameUtil.layoutText(g, "one two three four five six", 0, 10, 10, 60, 100, 20, 0xffffff, 0));
		r = drawn(0);
		assertTrue(r[0] >= 10 && r[2] < 70 && r[3] > 10 + 3 * lineHeight);
		// TextRenderer: '&' breaks the line, and the caller's clip comes back.
		g = blank();
		g.setClip(0, 0, 300, 300);
		// '&' gives two lines, each lineHeight + 1 high.
		assertEquals(2 * (lineHeight + 1), TextRenderer.drawWrappedText(g, "ab&cd", 0, 10, 10, 200, 100, 20, 0xffffff, -1));
		// The 300x300 clip set before the call is back afterwards.
		assertArrayEquals(new int[] { 300, 300 }, new int[] { g.getClipWidth(), g.getClipHeight() });
		r = drawn(0);
		assertTrue(r[2] < 10 + GameConfig.smallFont.stringWidth("ab") + 2 && r[3] > 10 + lineHeight);
	}
}
