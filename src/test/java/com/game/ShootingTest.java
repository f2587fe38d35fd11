/*
 * Drives whole rounds of level 0 through the same entry points a player uses: map taps go through
 * aim to Play.tap, and Play.ticks advances the game loop. The results are read back from the
 * static game state in CGame, Player, Unit and Bullet. The helpers soldier and stand set up a
 * predictable field before each shot: the sleeping creatures are recycled, the wave counter is
 * capped, and one chosen actor is woken in place. played checks the Robolectric SoundPool shadow
 * for a given effect. Each test starts with Play.level, so no state carries over between tests.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import com.cl.gun2.GameTestRunner;
import com.cl.gun2.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shooting, enemies, pickups and the round's end on the shipped level 0, driven by taps and the game's ticks. */
@RunWith(GameTestRunner.class)
public class ShootingTest {
	/** Every soldier back to waiting and the wave full, so none wakes; soldier id stands awake where it is. */
	public static Creature soldier(int id) {
		// Creatures whose props[3] is already 2 are left alone, and every other creature is
		// recycled.
		for (Actor a : CGame.actors) {
			if (a instanceof Creature && a.props[3] != 2) {
				a.recycle();
			}
		}
		CGame.enemyCounter = 3;
		// The actor is woken where it already stands, so the tap coordinates used in the tests
		// (272, 148 for soldier 3) stay valid.
		return (Creature) stand(CGame.actors[id], CGame.actors[id].getX(), CGame.actors[id].getY());
	}

	/** Wakes a waiting actor as CGame.waves does, at (x, y), with a long delay so it stays there. */
	static Actor stand(Actor a, int x, int y) {
		a.setPosition((short) x, (short) y);
		// Flag 24 is the pair 8 and 16, the same two flags the waves test finds on a soldier that
		// waves woke.
		a.addFlag(24);
		a.setState((short) 0);
		// A delay of 100 ticks is longer than any tick run in these tests, so the actor does not
		// walk off before it is hit.
		a.delay = 100;
		return a;
	}

	/** A tap on the map point (x, y). */
	public static void aim(int x, int y) {
		// Subtracting the camera offset turns map coordinates into the screen coordinates that
		// Play.tap expects.
		Play.tap(x - Camera.getCamX(), y - Camera.getCamY());
	}

	public static String text(Actor a) {
		// Each damageLog entry is a String array whose first element is the floating text, for
		// example "*-20" or "$-4".
		return ((String[]) a.damageLog.lastElement())[0];
	}

	/** Whether sound effect n (SoundManager.effectFiles) has played since launch. */
	static boolean played(int n) throws Exception {
		// soldPool is private and static, so it is read by reflection from the class with a null
		// instance.
		Field f = SoundManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		String name = SoundManager.effectFiles[n];
		// The resource id is found by removing the extension from the effect's file name and
		// looking the rest up as a field of R.raw. The Robolectric shadow then reports whether
		// that id was played.
		return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(R.raw.class.getField(name.substring(0, name.indexOf('.'))).getInt(null));
	}

	/**
	 * Returns the first actor of the given type in slot order, or null when none is present.
	 */
	static Actor find(Class<?> type) {
		for (Actor a : CGame.actors) {
			if (type.isInstance(a)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void aTapOnAHeadKillsTheSoldierAndCountsIt() throws Exception {
		Play.level(0);
		Creature c = soldier(3);
		aim(272, 148);
		// The player moves to the x of the tap.
		assertEquals(272, CGame.player.getX());
		// The clip holds 6, as the reload in the next test shows, so one shot leaves 5.
		assertEquals(5, CGame.player.weapon.getCharge());
		assertNotNull("a shell flies out", Bullet.bullets[0]);
		Play.ticks(1);
		assertEquals("*-20", text(c));
		assertEquals(8, c.props[3]);
		assertTrue(played(0));
		assertEquals(1, CGame.comboCount);
		// Ten more ticks let the death finish: the kill is counted, the creature returns to
		// waiting with full health, and its floating text expires.
		Play.ticks(10);
		assertEquals(1, CGame.killCount);
		assertEquals(1, CGame.totalKills);
		assertEquals("back to wait, healed", 20, c.values[4]);
		assertTrue("the text aged out", c.damageLog.isEmpty());
	}

	@Test
	public void anEmptyClipReloadsAndAnEmptyGunOpensTheReplenishScreen() throws Exception {
		Play.level(0);
		Unit gun = CGame.player.weapon;
		// Charge is ticked down to 1 directly, so the next tap fires the last round.
		while (gun.getCharge() > 1) {
			gun.tickCharge();
		}
		aim(240, 60);
		// Firing the last round starts a reload timer of 17 ticks. A tap made 4 ticks later does
		// not fire.
		assertEquals(17, CGame.reloadTimer);
		assertTrue(played(22));
		Play.ticks(4);
		aim(240, 60);
		assertEquals("no shot while reloading", 0, gun.getCharge());
		Play.ticks(14);
		// After 4 + 14 = 18 ticks, which is more than 17, the clip is full at 6. The reserve
		// (getHp) now reads 144, so those 6 rounds came out of it.
		assertEquals(6, gun.getCharge());
		assertEquals(144, gun.getHp());
		// A bought gun (refill 200): clip and reserve empty.
		Unit.ets[0][1].unlock();
		Unit.ets[0][1].healFully();
		// This button moves the player to the next owned gun, here slot 1.
		Play.tap(360, 300);
		gun = CGame.player.weapon;
		assertEquals(1, gun.getSlot());
		// With both the reserve and the clip empty, the next tap opens gameState 3 in place of
		// firing.
		gun.setHp(0);
		Play.ticks(1);
		aim(240, 60);
		assertEquals(3, CGame.gameState);
		// One tick is needed after the tap so the screen's buttons can be hit.
		Play.ticks(1);
		Play.tap(295, 200);
		assertEquals("Back", 2, CGame.gameState);
		aim(240, 60);
		Play.ticks(1);
		Play.tap(185, 200);
		assertEquals("Buy", 2, CGame.gameState);
		assertEquals(2200, Player.money);
		aim(240, 60);
		Play.ticks(18);
		// The reload after Buy fills the clip to 20 from the restored reserve, leaving 220.
		assertEquals(20, gun.getCharge());
		assertEquals(220, gun.getHp());
	}

	@Test
	public void aRocketAndAGrenadeKillAndAFlashGrenadeStuns() {
		Play.level(0);
		Unit.ets[0][12].unlock();
		Unit.ets[0][12].healFully();
		// The launcher also needs a full clip, because unlock and healFully do not fill it.
		Unit.ets[0][12].refillCharge();
		Play.tap(360, 300);
		assertEquals(12, CGame.player.weapon.getSlot());
		Creature c = soldier(3);
		aim(272, 180);
		Play.ticks(10);
		// The blast at 272, 180 reaches the soldier standing above it at 148.
		assertEquals("the rocket's blast", 8, c.props[3]);
		assertEquals(1, CGame.player.hitCount);
		Play.tap(360, 300);
		assertEquals(0, CGame.player.weapon.getSlot());
		c = soldier(1);
		// A grenade lands where the player stands, so the player is moved onto the soldier.
		CGame.player.setPosition(c.getX(), c.getY());
		Play.tap(440, 300);
		// Throwing uses up one of the grenades in Player.weapons[2].
		assertEquals(2, Player.weapons[2].getHp());
		Play.ticks(10);
		assertEquals("the grenade's blast", 8, c.props[3]);
		Unit.ets[2][1].healFully();
		// Registering Unit.ets[2][1] makes the next throw a flash grenade.
		Player.registerWeapon(Unit.ets[2][1]);
		c = soldier(5);
		CGame.player.setPosition(c.getX(), c.getY());
		Play.tap(440, 300);
		Play.ticks(10);
		assertEquals("stunned", 9, c.props[3]);
		// The stun lasts more than 40 ticks. Fifty more ticks bring props[3] back to 0.
		assertTrue(c.timer > 40);
		Play.ticks(50);
		assertEquals(0, c.props[3]);
	}

	@Test
	public void wavesWakeSoldiersThatWalkCloseInAndAttack() {
		Play.level(0);
		Creature walker = null;
		// Ticks are polled, up to 100 of them, until some creature reaches props[3] 1.
		for (int t = 0; t < 100 && walker == null; t++) {
			Play.ticks(1);
			for (Actor a : CGame.actors) {
				if (a instanceof Creature && a.props[3] == 1) {
					walker = (Creature) a;
				}
			}
		}
		int x = walker.getX();
		assertTrue(walker.hasFlag(8) && walker.hasFlag(16));
		Play.ticks(1);
		// A walking soldier moves 4 pixels each tick, in either direction.
		assertEquals(4, Math.abs(walker.getX() - x));
		// The approacher (kind 2) ends its walk closing in: it grows and comes down the screen.
		Creature a = soldier(4);
		a.delay = 0;
		// Clearing the delay, setting a large counter and setting state 1 force the approacher
		// into its walk at once.
		a.counter = 100;
		a.setState((short) 1);
		Play.ticks(2);
		assertEquals(4, a.props[3]);
		Play.ticks(20);
		// After 20 ticks the approacher's props[4] is 90 and its y is 294.
		assertEquals(90, a.props[4]);
		assertEquals(294, a.getY());
		// A shooter (kind 0), a grenadier (kind 1) and a rocketeer (kind 3) end their wait attacking.
		int[] ids = { 1, 3, 5 };
		for (int k = 0; k < ids.length; k++) {
			Creature s = soldier(ids[k]);
			s.engaged = true;
			s.delay = 0;
			Play.ticks(16);
			// Each attack takes 6 health and the losses add up across the loop: 100 − 6 = 94, then
			// 88, then 82.
			assertEquals("kind " + s.getKind(), 94 - 6 * k, CGame.player.values[4]);
		}
		// Shot dead with its drop chance at 100: money falls; at level 1 (chapter 1) soldiers are stronger.
		Creature s = soldier(3);
		// values[17] is the drop chance, and 100 makes the drop certain.
		s.values[17] = 100;
		aim(272, 148);
		Play.ticks(10);
		ItemSpawner drop = (ItemSpawner) find(ItemSpawner.class);
		assertTrue(drop.props[7] <= 1);
		Play.level(1);
		// Level 1 soldiers have 40 as values[5], while level 0 soldiers heal back to 20, and their
		// power is 12.
		assertEquals(40, ((Creature) CGame.actors[1]).values[5]);
		assertEquals(12, ((Creature) CGame.actors[1]).getPower());
	}

	@Test
	public void shootingACivilianCostsHealthOrMoney() {
		Play.level(0);
		Actor civ = stand(CGame.actors[7], 272, 230);
		aim(272, 200);
		Play.ticks(10);
		// Exactly one of the two penalties applies: health falls to 90, or money falls to 1400.
		assertTrue((CGame.player.values[4] == 90) != (Player.money == 1400));
		// After being hit, the civilian returns to x 40.
		assertEquals(40, civ.getX());
	}

	@Test
	public void theSupplyRunnerShotDropsAPickup() {
		Play.level(0);
		// The supply runner's shot only yields a pickup while dropperActive is set.
		CGame.dropperActive = true;
		Actor runner = stand(CGame.actors[9], 272, 250);
		aim(272, 220);
		Play.ticks(10);
		ItemSpawner drop = (ItemSpawner) find(ItemSpawner.class);
		// The runner's drop is one of the types 2 through 6.
		assertTrue(drop.props[7] >= 2 && drop.props[7] <= 6);
		assertEquals("back to its start, on the other side", 40, runner.getX());
	}

	@Test
	public void aPickupShotGivesItsRewardAndOthersExpire() throws Exception {
		Play.level(0);
		CGame.player.values[4] = 50;
		// Pickup type 3 gives 40 health, so 50 becomes 90. It is taken two ticks after it is shot.
		ItemSpawner.spawnPickup((short) 3, (short) 272, (short) 250, (short) 70, (short) 0);
		aim(272, 240);
		Play.ticks(2);
		assertEquals(90, CGame.player.values[4]);
		assertTrue(played(23));
		assertNull(find(ItemSpawner.class));
		ItemSpawner.spawnPickup((short) 5, (short) 100, (short) 150, (short) 70, (short) 1);
		// An unshot pickup falls to y 220 and lasts 179 ticks. The 180th tick removes it.
		Play.ticks(179);
		assertEquals("it fell", 220, find(ItemSpawner.class).getY());
		Play.ticks(1);
		assertNull(find(ItemSpawner.class));
		// With every actor slot taken a pickup has nowhere to go, and none comes.
		for (int i = 0; i < CGame.actors.length; i++) {
			// Every empty slot is filled with the player, so CGame.findFreeActorSlot has no free
			// slot to offer.
			CGame.actors[i] = CGame.actors[i] == null ? CGame.player : CGame.actors[i];
		}
		ItemSpawner.spawnPickup((short) 5, (short) 100, (short) 150, (short) 70, (short) 1);
		assertNull(find(ItemSpawner.class));
	}

	@Test
	public void aRunnerReachingItsEdgeEscapes() {
		Play.level(0);
		// The slot is looked up before the spawn because Mine.spawn takes that same first free
		// slot.
		int slot = CGame.findFreeActorSlot();
		Mine.spawn(0, 90, 250, 50, 0, 8);
		Actor runner = CGame.actors[slot];
		Play.ticks(5);
		// Within 5 ticks the runner reaches its edge, is counted in escapedCount, and its slot is
		// cleared or reused.
		assertEquals(1, CGame.escapedCount);
		assertTrue("removed", CGame.actors[slot] != runner);
	}

	@Test
	public void armourAbsorbsAndWearsHealthFallsAndDeathOffersRevival() {
		Play.level(0);
		// Pickup type 4 gives armour, stored as the reserve of Player.weapons[3].
		ItemSpawner.spawnPickup((short) 4, (short) 272, (short) 250, (short) 70, (short) 0);
		aim(272, 240);
		Play.ticks(2);
		int armour = Player.weapons[3].getHp();
		assertTrue(armour >= 40);
		Creature s = soldier(1);
		s.engaged = true;
		s.delay = 0;
		// The loop stops at the first hit, so only one attack is measured.
		for (int t = 0; t < 16 && CGame.player.values[4] == 100; t++) {
			Play.ticks(1);
		}
		assertEquals(96, CGame.player.values[4]);
		// Armour takes part of the hit: 4 health is lost and 2 armour is worn away.
		assertEquals(armour - 2, Player.weapons[3].getHp());
		assertEquals("$-4", text(CGame.player));
		// With health at 4, the next attack kills the player. The 6 ticks let the current attack
		// end, and clearing delay starts the next one.
		CGame.player.values[4] = 4;
		Play.ticks(6);
		s.delay = 0;
		Play.ticks(20);
		// On death, flag 256 is set, the game is paused, and an alert dialog offers revival.
		assertTrue(CGame.player.hasFlag(256));
		assertTrue(CGame.paused);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePlayScreenShowsSoldiersUprightTheCrosshairAndTheHud() {
		Play.level(0);
		soldier(3);
		stand(CGame.actors[2], 176, 210);
		Play.ticks(1);
		Bitmap f = Play.game.getFrame();
		// The blue channel is used to test whether this pixel is dark.
		assertTrue("soldier 2 faces left, mirrored and upright", (f.getPixel(96, 190) & 0xff) < 0x40);
		assertEquals("the crosshair ring", 0xffff0000, f.getPixel(240, 150));
		assertEquals("the health icon", 0xffe02020, f.getPixel(13, 14));
	}

	@Test
	public void theLevelsGoalReachedWinsTheRound() throws Exception {
		Play.level(0);
		// At 9 kills, one more kill reaches level 0's goal.
		CGame.killCount = 9;
		soldier(3);
		aim(272, 148);
		Play.ticks(10);
		// Winning sets gameState 5, pays out (money is 2900), raises levelReached to 1 and plays
		// effect 24.
		assertEquals(5, CGame.gameState);
		assertEquals(2900, Player.money);
		assertEquals(1, CGame.levelReached);
		assertTrue(played(24));
		// A tap on the win screen moves on to state 7.
		Play.tap(240, 160);
		assertEquals("the next level's activation gate", 7, CGame.gameState);
	}
}
