/*
 * Tests level 1's dialog bubbles with all soldiers removed: near, OK and away triggers each start
 * a talk. until runs a tick and draws a frame in a loop, because paging a bubble depends on its
 * text having been drawn. It leaves the number of ticks it ran in the static ticks, which the
 * assertions read.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Level 1's dialog bubbles, drawn every tick as the screen does (paging needs the text drawn). */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest {
	/**
	 * Shared between until and the test; it holds the count from the most recent until call only.
	 */
	static int ticks;

	/** Runs and draws ticks until done holds (at most 200); the count is left in ticks. */
	static void until(java.util.function.BooleanSupplier done) {
		// The cap of 200 ends a wait whose condition never holds; the assertion that follows then
		// fails instead of the test hanging.
		for (ticks = 0; ticks < 200 && !done.getAsBoolean(); ticks++) {
			Play.ticks(1);
			Play.game.getFrame();
		}
	}

	@Test
	public void bubblesTalkWhenThePlayerIsNearPressesOkOrIsAway() {
		ObjectsTest.level1();
		DialogBubble near = (DialogBubble) ObjectsTest.at(9, 350, 300);
		DialogBubble ok = (DialogBubble) ObjectsTest.at(9, 200, 300);
		DialogBubble away = (DialogBubble) ObjectsTest.at(9, 320, 160);
		Actor npc = ObjectsTest.at(11, 350, 300);
		// Read before the talk, because the segment adds 5 to whatever value it finds.
		short added = CGame.gameVars[1];
		ObjectsTest.walk(20, false, 260);
		assertTrue(near.eventRunning);
		assertEquals(1, near.textIndex);
		assertEquals(npc.props[1], near.speaker);
		// Each page shows 20 ticks, so setting gameVars[0] at the segment's end comes after two pages.
		until(() -> CGame.gameVars[0] == 7);
		// Two pages of 20 ticks each put the flag after tick 40.
		assertTrue("paged: " + ticks, ticks > 40);
		assertEquals("then the player speaks", 1, near.speaker);
		until(() -> CGame.gameVars[1] != added);
		assertEquals(added + 5, CGame.gameVars[1]);
		assertTrue("still near: it starts again at once", near.eventRunning && near.textIndex == 1);
		// OK next to the radio starts its talk only while no other dialog runs (the near one restarts).
		ObjectsTest.walk(21, true, 230);
		assertTrue(near.eventRunning);
		assertFalse(CGame.canStartDialog(ok));
		until(() -> !near.eventRunning);
		assertTrue(CGame.canStartDialog(ok));
		assertFalse(ok.eventRunning);
		// Set to -1 so the range check after the talk proves the talk wrote it.
		CGame.gameVars[2] = -1;
		// Key 23 is Android's DPAD_CENTER, the OK key.
		Play.key(23);
		assertTrue(ok.eventRunning);
		assertEquals(3, ok.textIndex);
		until(() -> !ok.eventRunning);
		assertTrue(CGame.gameVars[2] >= 0 && CGame.gameVars[2] < 100);
		// Up in the sky the player is away from the ground's bubble.
		assertFalse(away.eventRunning);
		// A tap high in the map moves the crosshair up there, near the away bubble.
		ObjectsTest.tapAt(250, 120);
		assertTrue(away.eventRunning);
		assertEquals(0, away.textIndex);
	}
}
