/*
 * Tests the game core through the Play harness. Each test starts from Play.launch or Play.level,
 * which reset the shared statics first. It then drives ticks, keys and taps, and checks the static
 * state that CGame, Engine, Camera and the loaders leave behind. music reads the resource id of
 * the current MediaPlayer through Robolectric's shadow. Tests that check music install a
 * media-info provider before loading, so the player can reach the playing state.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.cl.gun2.GameTestRunner;
import com.cl.gun2.R;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The game core: level building, the tick, taps and keys, the map rules, the loaders, music. */
@RunWith(GameTestRunner.class)
public class CoreTest {
	/** The raw resource of the music playing now (Robolectric's MediaPlayer plays once told what the media is). */
	static int music() {
		// Gives 0 when no player exists (sound off or nothing started), so callers compare against
		// a resource id without a null check.
		return SoundManager.currentPlayer == null ? 0 : shadowOf(SoundManager.currentPlayer.mediaPlayer).getSourceResId();
	}

	@Test
	public void levelBuildsActorsByClassIdWithPlayerCameraAndMusic() {
		// Robolectric's MediaPlayer needs media info for a source before it can prepare; here that
		// is a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		Play.level(0);
		// Index i of classes and at matches CGame.actors[i]. Slot 0 stays empty, which is why the
		// loop starts at 1; a null in at means the actor waits at an edge.
		Class<?>[] classes = { null, Creature.class, Creature.class, Creature.class, Creature.class, Creature.class, Creature.class,
				Enemy2.class, Enemy2.class, ItemDropper.class, IdleEntity.class, IdleEntity.class };
		int[][] at = { null, { 80, 194 }, { 176, 210 }, { 272, 228 }, { 368, 201 }, { 464, 218 }, { 560, 228 }, null, null, null,
				{ 200, 300 }, { 460, 300 } };
		for (int i = 1; i < classes.length; i++) {
			Actor a = CGame.actors[i];
			assertSame(classes[i], a.getClass());
			// props[0] holds the class id, and props[6] must hold the resource id that
			// CGame.classResourceIds maps it to.
			assertEquals(CGame.classResourceIds[a.props[0]], a.props[6]);
			if (at[i] != null) {
				assertArrayEquals(at[i], new int[] { a.getX(), a.getY() });
			} else {
				// Civilians and the supply runner wait at an edge, facing into the field.
				assertEquals(a.getX() < 320 ? 1 : 0, a.props[15]);
			}
		}
		// The 11 level actors plus the player, who is appended after them.
		assertEquals(12, Engine.getActorList().size());
		assertSame(CGame.player, Engine.getActorList().lastElement());
		assertArrayEquals(new int[] { 320, 160 }, new int[] { CGame.player.getX(), CGame.player.getY() });
		assertArrayEquals(new short[] { 80, 0, 560, 320 }, Camera.getViewRect());
		// The level's ActorSlot marker (sprite 6) runs as an effect.
		assertEquals(6, ActorSlot.slots[Engine.effects[0][0]].state[3]);
		assertEquals(R.raw.scene1, music());
		assertTrue(SoundManager.currentPlayer.mediaPlayer.isPlaying() && SoundManager.currentPlayer.mediaPlayer.isLooping());
	}

	@Test
	public void tickWalksCreaturesAndTapsAndKeysReachThePlayer() {
		Play.level(0);
		Actor c = CGame.actors[1];
		c.setState((short) 1);
		int x = c.getX();
		Play.ticks(1);
		// One tick in state 1 moves a creature 4 px in the direction of props[15]: 0 gives x - 4,
		// any other value gives x + 4.
		assertEquals(x + (c.props[15] == 0 ? -4 : 4), c.getX());

		x = CGame.player.getX();
		Play.game.keyPressed(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Three ticks with the key down, so isHeld is checked while the key is still held.
		Play.ticks(3);
		assertTrue(Input.isHeld(Input.toKeyMask(KeyEvent.KEYCODE_DPAD_RIGHT)));
		Play.game.keyReleased(KeyEvent.KEYCODE_DPAD_RIGHT);
		Play.ticks(1);
		assertTrue(CGame.player.getX() > x);

		// The crosshair goes where the tap is in the map, held inside Player.clampPosition's box.
		int camX = Camera.getCamX();
		// Play.tap takes screen coordinates; the crosshair lands at the screen point plus the
		// camera offset, read just before the tap.
		Play.tap(100, 100);
		assertArrayEquals(new int[] { 100 + camX, 100 }, new int[] { CGame.player.getX(), CGame.player.getY() });
		camX = Camera.getCamX();
		// y 319 lies below the clamp box, so the y asserted next is 315 while x passes through
		// unchanged.
		Play.tap(20, 319);
		assertArrayEquals(new int[] { 20 + camX, 315 }, new int[] { CGame.player.getX(), CGame.player.getY() });
	}

	@Test
	public void mapTilesBlockMovesAndBlocksTravelWithTheActor() {
		Play.level(0);
		// Points outside the map (x -1, or y 320 on a 320-high map) read as tile 0 instead of
		// failing.
		assertEquals(0, Engine.getTile(-1, 10));
		assertEquals(0, Engine.getTile(10, 320));
		Actor c = CGame.actors[1];
		c.setPosition((short) 62, (short) 200);
		// Puts block 7 in layer 1 at the creature's cell, so the block can be seen to travel with
		// it.
		Engine.setBlock((byte) 1, 62, 200, (byte) 7);
		// tryMove(1) steps right by 4, from 62 to 66, and carries the block into the new position.
		assertTrue(c.tryMove(1));
		assertEquals(66, c.getX());
		assertEquals(7, Engine.getBlock((byte) 1, 66, 200));
		// Compares with a cell that was never set, rather than with a literal empty value.
		assertEquals("the cell left is empty again", Engine.getBlock((byte) 1, 300, 100), Engine.getBlock((byte) 1, 62, 200));
		// A non-zero tile in the next cell stops the move.
		Engine.tiles[200 / 32 * 20 + 1] = 1;
		assertFalse(c.tryMove(0));
		assertEquals(66, c.getX());
	}

	@Test
	public void loadersReadTheShippedData() throws Exception {
		Play.launch();
		assertEquals(12, CGame.sprites.length);
		for (Sprite s : CGame.sprites) {
			assertNotNull(s);
		}
		short[][][] forms = TileMap.tileData;
		assertTrue(forms.length >= 11);
		for (int set = 0; set < 4; set++) {
			// Form 7 gives animation 0 and frame set-1 for sets 1 to 4.
			assertArrayEquals(new short[] { 0, (short) set }, new short[] { TileMap.getAnimId(7, set + 1), TileMap.getFrameIndex(7, set + 1) });
		}
		assertEquals(8, forms[10].length);
		for (int i = 0; i < 4; i++) {
			// Entries 4 to 7 of form 10 are the rects that Player.frameTable holds.
			assertArrayEquals(TileMap.getTileRect(10, i + 4), Player.frameTable[i]);
		}
		assertEquals(2, TileMap.animations.length);
		// In order: one spawn pattern, one shape and one path in group 0; 4 frame-offset groups,
		// the last with 8 entries; and bullet pattern groups of 4 and 2.
		assertArrayEquals(new int[] { 1, 1, 1, 4, 8, 4, 2 }, new int[] { FlyerData.spawnPatterns[0].length, FlyerData.enemyShapes[0].length,
				FlyerData.flightPaths[0].length, FlyerData.frameOffsets.length, FlyerData.frameOffsets[3].length,
				FlyerData.bulletPatterns[0].length, FlyerData.bulletPatterns[1].length });
		assertEquals(192, FlyerData.enemyShapes[0][0][4]);
		for (int t = 0; t < Unit.stats.length; t++) {
			assertEquals(Unit.stats[t].length, Unit.ets[t].length);
		}
		// Skill tables are filled from GameData, so they equal the source entries at these shifted
		// indices.
		assertEquals(GameData.skillTexts[9][0], Skill.names[1][4]);
		assertEquals(GameData.skillValues[3][5], Skill.ctx[0][3][5]);
		// The Effects loaded hold every module of their records, and each module lies inside its PNG.
		for (String file : new String[] { "frames.bin", "uires_1.bin" }) {
			// frames.bin fills CGame.defaultFrames and uires_1.bin fills TileMap.effects; the test
			// rereads each file independently.
			Effect[] loaded = file.equals("frames.bin") ? CGame.defaultFrames : TileMap.effects;
			DataInputStream d = CGame.openDataStream(file);
			if (loaded == TileMap.effects) {
				// uires_1.bin has one extra short before its record count; it is read and dropped
				// so the later reads line up.
				d.readShort();
			}
			assertEquals(loaded.length, d.readShort());
			for (Effect e : loaded) {
				Image png = GameUtil.loadImage(d.readUTF());
				for (int m = 0, n = d.readShort(); m < n; m++) {
					short x = d.readShort(), y = d.readShort(), w = d.readShort(), h = d.readShort();
					// Width and height are packed as w * 1000 + h so one assert checks both; this
					// holds while heights stay below 1000.
					assertEquals(w * 1000 + h, e.getModuleWidth(m) * 1000 + e.getModuleHeight(m));
					assertTrue(file, x >= 0 && y >= 0 && x + w <= png.getWidth() && y + h <= png.getHeight());
				}
			}
			d.close();
		}
		// A sprite's byte tables are read whole from a stream that hands over one byte a read.
		DataInputStream trickle = new DataInputStream(new FilterInputStream(CGame.openDataStream("sprite_2.bin")) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		Sprite.load(trickle);
		// A read of -1 proves the load consumed the file exactly, neither short nor past its end.
		assertEquals("the record ends where the file does", -1, trickle.read());
	}
}
