/*
 * Tests key handling. Raw Android key codes become masks through Input.toKeyMask, and CGame's tick
 * turns them into held and pressed states, where a press lasts one update. The up and down keys
 * move the cursor and page through PagedMenu's item list, which wraps at both ends.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Keys reach Input through toKeyMask and CGame's tick; up/down page PagedMenu. */
@RunWith(GameTestRunner.class)
public class InputTest {
	/**
	 * Android's DPAD_RIGHT code, used as the key for every press and release below.
	 */
	static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	@Test
	public void keysGiveHeldAndPressed() {
		// Each phone digit shares its mask with the arrow or centre key it stands for.
		int[][] pairs = { { 9, 19 }, { 11, 21 }, { 12, 23 }, { 13, 22 }, { 15, 20 } };
		for (int[] p : pairs) {
			assertEquals(Input.toKeyMask(p[0]), Input.toKeyMask(p[1]));
		}
		// A key with no mapping gives mask 0.
		assertEquals(0, Input.toKeyMask(KeyEvent.KEYCODE_A));
		Play.launch();
		int mask = Input.toKeyMask(RIGHT);
		Play.game.keyPressed(RIGHT);
		Play.ticks(1);
		assertTrue(Input.isPressed(mask) && Input.isHeld(mask));
		Play.ticks(1);
		// Pressed lasts one update only, while held stays true until the release is seen.
		assertFalse(Input.isPressed(mask));
		assertTrue(Input.isHeld(mask));
		Play.game.keyReleased(RIGHT);
		Play.ticks(1);
		assertFalse(Input.isHeld(mask));
		// A press and release between two updates still counts as a press.
		Play.game.keyPressed(RIGHT);
		Play.game.keyReleased(RIGHT);
		Play.ticks(1);
		// The press is recorded when it happens, so it survives a release that comes before the
		// next update.
		assertTrue(Input.isPressed(mask));
	}

	@Test
	public void upAndDownPageTheItemList() {
		Play.launch();
		for (short i = 0; i < 3; i++) {
			CGame.player.addOwned(Item.createItem((short) 0, i));
			CGame.player.addOwned(Item.createItem((short) 1, i));
		}
		// This tap opens the item list, game state 6.
		Play.tap(240, 210);
		Play.ticks(1);
		assertEquals(6, CGame.gameState);
		PagedMenu menu = PagedMenu.instance;
		// Three items of kind 0 and three of kind 1 give 6 rows.
		assertEquals(6, menu.size());
		// Page size 3: the cursor moves down the page, then the page scrolls, then it wraps to the top.
		int[][] seen = new int[7][];
		for (int i = 0; i < seen.length; i++) {
			if (i > 0) {
				Play.key(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			seen[i] = new int[] { menu.getOffset(), menu.getCursor() };
		}
		// The row shown is offset + cursor. With 6 rows and a page of 3 the offset stops at 3, so
		// the sixth down wraps to {0, 0}.
		assertArrayEquals(new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 }, { 0, 0 } }, seen);
		// Up from the top wraps to the last page's last row; up again moves the cursor.
		Play.key(KeyEvent.KEYCODE_DPAD_UP);
		assertArrayEquals(new int[] { 3, 2 }, new int[] { menu.getOffset(), menu.getCursor() });
		Play.key(KeyEvent.KEYCODE_DPAD_UP);
		assertArrayEquals(new int[] { 3, 1 }, new int[] { menu.getOffset(), menu.getCursor() });
	}
}
