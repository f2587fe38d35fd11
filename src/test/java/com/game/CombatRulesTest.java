/*
 * Checks the combat rules under Robolectric: damage against defence and armour, how many hits one
 * shot or blast makes, firing rates, enemy projectiles, rocket depth, runners, slowing and key
 * controls. Each test starts a level with Play, places actors with ShootingTest's helpers, aims
 * and advances a fixed number of ticks. It then checks health, props fields, damage text and actor
 * slots. Several tests read findFreeActorSlot before spawning, so they can find the new actor
 * afterwards and later see that it left its slot.
 */
package com.game;

import static com.game.ShootingTest.aim;
import static com.game.ShootingTest.soldier;
import static com.game.ShootingTest.stand;
import static com.game.ShootingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that shooting rests on: damage, armour, shots, blasts, runners, slow and keys. */
@RunWith(GameTestRunner.class)
public class CombatRulesTest {
	@Test
	public void damageAgainstDefenceAndArmour() {
		Play.launch();
		Creature c = new Creature();
		c.values = new int[22];
		c.values[4] = c.values[5] = 100;
		c.props = new short[28];
		assertEquals(32, c.applyDamage(50, 20));
		assertEquals("10% always lands", 1, c.applyDamage(10, 30));
		assertEquals(0, c.applyDamage(5, 30));
		// 100 minus the 32, 1 and 0 that landed leaves 67.
		assertEquals(67, c.values[4]);
		c.applyDamage(100, 0);
		assertTrue(c.hasFlag(128));
		// Armour 0 (absorbs 40%) alive: 50 lands, 20 absorbed and worn off it.
		Player p = CGame.player;
		// Player p is the current level's player, read from CGame.player.
		Player.weapons[3].setHp(100);
		assertEquals(30, p.takeHit(50));
		assertEquals(70, p.values[4]);
		assertEquals(80, Player.weapons[3].getHp());
		Player.weapons[3].setHp(0);
		// With the armour at 0 hp nothing is absorbed, and the full 50 lands.
		assertEquals(50, p.takeHit(50));
	}

	@Test
	public void aBodyShotCountsOnceCoverStopsShotsAndMissesMarkTheGround() {
		Play.level(0);
		Creature c = soldier(3);
		aim(272, 200);
		Play.ticks(1);
		// The body shot shows as the damage text -10.
		assertEquals("-10", text(c));
		// A head shot that does not kill is the shot's one hit, though the head lies in the body's box.
		c.values[4] = c.values[5] = 100;
		// Clearing the log lets the next assertion count only the head shot's entries.
		c.damageLog.removeAllElements();
		Play.ticks(2);
		aim(272, 148);
		Play.ticks(1);
		// One log entry and 100 - 20 = 80 health show that the head shot was counted once.
		assertEquals(1, c.damageLog.size());
		assertEquals(80, c.values[4]);
		// A soldier behind a crate (200, 300): the crate takes the shot.
		Creature hidden = soldier(2);
		hidden.setPosition((short) 200, (short) 300);
		aim(200, 260);
		Play.ticks(1);
		assertEquals(20, hidden.values[4]);
		Play.ticks(2);
		aim(330, 200);
		Play.ticks(1);
		Actor mark = null;
		for (Actor a : CGame.actors) {
			// Keeps the last BulletEffect whose props[7] is 4, the kind this test takes as a miss
			// mark.
			mark = a instanceof BulletEffect && a.props[7] == 4 ? a : mark;
		}
		assertTrue("a miss mark", mark != null);
	}

	@Test
	public void aHeldPullFiresOnceButAFastGunKeepsFiring() {
		Play.level(0);
		Unit gun = CGame.player.weapon;
		Play.game.pointerPressed(240, 60);
		Play.ticks(10);
		Play.game.pointerReleased(240, 60);
		// Ten held ticks leave 5 rounds, and one press of key 23 leaves 4, so each pull spends one
		// round.
		assertEquals(5, gun.getCharge());
		Play.ticks(1);
		Play.key(23);
		assertEquals("the fire key", 4, gun.getCharge());
		Unit.ets[0][1].unlock();
		Unit.ets[0][1].healFully();
		Unit.ets[0][1].refillCharge();
		Play.key(17);
		gun = CGame.player.weapon;
		// Key 17 switched to the slot-1 gun, which was unlocked, healed and refilled above.
		assertEquals(1, gun.getSlot());
		Play.game.pointerPressed(240, 60);
		Play.ticks(10);
		Play.game.pointerReleased(240, 60);
		// The same ten-tick hold with this gun spends several rounds, not one.
		assertTrue(gun.getCharge() <= 18);
	}

	@Test
	public void enemyGrenadeAndRocketHitThePlayerOnceAndCanKill() {
		Play.level(0);
		soldier(1);
		// Read before create, so the grenade's slot is known; create is expected to take this free
		// slot.
		int slot = CGame.findFreeActorSlot();
		Mine2.create((short) 1, (short) 272, (short) 228, (short) 60, 7);
		Mine2 g = (Mine2) CGame.actors[slot];
		Play.ticks(1);
		assertEquals("in flight", 1, g.props[7]);
		// Loops however long the flight lasts, until props[3] is no longer 1.
		while (g.props[3] == 1) {
			Play.ticks(1);
		}
		assertEquals("its blast", 2, g.props[7]);
		Play.ticks(10);
		assertEquals(94, CGame.player.values[4]);
		assertTrue("removed", CGame.actors[slot] != g);
		// Set low so the rocket's hit is enough to bring on flag 256, as takeHit(10000) does in
		// BillingTest.
		CGame.player.values[4] = 5;
		Rocket.spawn((short) 1, (short) 272, (short) 228, (short) 60, 7);
		Play.ticks(14);
		assertTrue(CGame.player.hasFlag(256));
	}

	@Test
	public void aRocketBlastKillsNearDepthsOnly() {
		Play.level(0);
		Creature near = soldier(3);
		// Slot 4's actor stands next to the near soldier but at depth 20, which the rocket's blast
		// must not reach.
		Creature far = (Creature) stand(CGame.actors[4], 290, 228);
		far.setDepth((short) 20);
		Rocket.spawn((short) 0, (short) 272, (short) 180, (short) 100, 100);
		Play.ticks(10);
		// The near soldier reaches props[3] 8, the value the runner test expects of what is
		// knocked down; the far one keeps 20 health.
		assertEquals(8, near.props[3]);
		assertEquals(20, far.values[4]);
		assertEquals(1, CGame.player.hitCount);
		// Nothing met: it is gone at depth 0, with no blast.
		int slot = CGame.findFreeActorSlot();
		// The slot was read before the spawn so this rocket can be found in it.
		Rocket.spawn((short) 0, (short) 100, (short) 60, (short) 100, 100);
		Actor rocket = CGame.actors[slot];
		Play.ticks(16);
		// After 16 ticks the rocket still holds its slot with props[3] 1; the 17th tick removes
		// it.
		assertTrue(CGame.actors[slot] == rocket && rocket.props[3] == 1);
		Play.ticks(1);
		assertTrue("removed", CGame.actors[slot] != rocket);
	}

	@Test
	public void runnersFromWavesRunAndAHitModeRunnerKnocksDownWhatItOverlaps() {
		Play.level(0);
		Actor m = null;
		// Waits up to 1000 ticks for a wave to bring in a Mine runner.
		for (int t = 0; t < 1000 && m == null; t++) {
			Play.ticks(1);
			m = ShootingTest.find(Mine.class);
		}
		int x = m.getX();
		Play.ticks(1);
		// A runner moves 8 pixels a tick, in either direction.
		assertEquals(8, Math.abs(m.getX() - x));
		// Recycled so it cannot collide with the hit-mode runner spawned next.
		m.recycle();
		Actor civ = stand(CGame.actors[7], 300, 230);
		int slot = CGame.findFreeActorSlot();
		Mine.spawn(1, 300, 250, 50, 100, 8);
		Actor runner = CGame.actors[slot];
		aim(300, 245);
		Play.ticks(5);
		assertEquals(8, civ.props[3]);
		// Nothing has escaped yet after these five ticks.
		assertEquals(0, CGame.escapedCount);
		Play.ticks(6);
		assertTrue("removed", CGame.actors[slot] != runner);
	}

	@Test
	public void slowHalvesTheSoldiersPace() {
		Play.level(0);
		Creature c = soldier(3);
		c.delay = 0;
		c.setState((short) 1);
		CGame.slowTimer = 125;
		Play.ticks(4);
		// Four slowed ticks move the soldier 8 pixels from x 272.
		assertEquals(272 + 8, c.getX());
	}

	@Test
	public void arrowKeysWalkTheCrosshairAndThePoundKeyThrows() {
		Play.level(0);
		int x = CGame.player.getX();
		Play.game.keyPressed(22);
		Play.ticks(3);
		Play.game.keyReleased(22);
		// Three ticks of holding key 22 move the player's x by 20.
		assertEquals(x + 20, CGame.player.getX());
		Play.key(18);
		// After the key 18 throw, weapons[2] holds 2.
		assertEquals(2, Player.weapons[2].getHp());
	}
}
