/*
 * Tests the launcher activity's life cycle. It launches to the loaded menu and checks that a frame
 * is drawn, then pauses, stops and destroys the activity. After that, GUNMIDlet.display is
 * cleared, the game loop no longer advances and the activity finishes.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cl.gun2.GUNMIDlet;
import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Launch, and pause and exit, from the launcher activity. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Test
	public void launchLoadsToTheMenuAndDrawsIt() {
		CGame game = Play.launch();
		GUNMIDlet midlet = Play.controller.get();
		assertEquals("Gun2(APPID:YOUR_APP_ID)", midlet.getTitle().toString());
		// 100 means the loader has finished.
		assertEquals(100, CGame.loadProgress);
		assertEquals(0, CGame.gameState);
		assertTrue(CGame.sprites[11] != null && TileMap.tileData.length >= 11 && FlyerData.bulletPatterns != null);
		// The menu's first button (selected) shows at the centre of the screen.
		Play.ticks(2);
		assertEquals(0xff906818, game.getFrame().getPixel(200, 130));
	}

	@Test
	public void destroyReleasesTheGameAndFinishes() {
		Play.launch();
		Play.controller.pause().stop().destroy();
		assertNull(GUNMIDlet.display);
		int frames = CGame.frameCounter;
		Play.ticks(3);
		// An unchanged frameCounter over three ticks shows the loop no longer runs.
		assertEquals("the loop stopped", frames, CGame.frameCounter);
		assertTrue(Play.controller.get().isFinishing());
	}
}
