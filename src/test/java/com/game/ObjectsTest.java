/*
 * Tests level 1's objects: drops, triggers, the camera and its zones, doors, flyers, path drones
 * and the event handler. level1 loads the level and removes its soldiers. at finds an actor by
 * class id and base position, and walk and tapAt move the crosshair with keys or taps. DialogTest
 * uses these helpers too. Positions are in map coordinates, converted to screen taps through the
 * camera.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Level 1's objects, from the game's start, driven by taps and keys. */
@RunWith(GameTestRunner.class)
public class ObjectsTest {
	/** Level 1 without its soldiers, who would shoot the crosshair dead within seconds. */
	static void level1() {
		// Reaches level 1 the way a player does, by way of level 0 and the activation gate.
		Play.level(1);
		for (int i = 0; i < CGame.actors.length; i++) {
			if (CGame.actors[i] instanceof Creature) {
				// Clearing the slots removes the soldiers while every other actor keeps its index.
				CGame.actors[i] = null;
			}
		}
	}

	/** The actor of class cls that level 1 places at (x, y). */
	static Actor at(int cls, int x, int y) {
		for (Actor a : CGame.actors) {
			// Matches the base position rather than the current one, so actors that have moved or
			// slid are still found.
			if (a != null && a.props[0] == cls && a.baseX == x && a.baseY == y) {
				return a;
			}
		}
		// Fails the calling test and names the actor that was not found.
		throw new AssertionError("no actor " + cls + " at " + x + "," + y);
	}

	/** Holds an arrow key while the crosshair walks, until its x (or y) is v or 30 ticks passed. */
	static void walk(int key, boolean x, int v) {
		Play.game.keyPressed(key);
		// The limit of 30 ticks ends a walk that cannot reach v; callers check the position
		// themselves.
		for (int i = 0; i < 30 && (x ? CGame.player.getX() : CGame.player.getY()) != v; i++) {
			Play.ticks(1);
		}
		Play.game.keyReleased(key);
		// One tick after the release so the key-up is processed before the caller's next step.
		Play.ticks(1);
	}

	/** Taps the map point (x, y): the crosshair goes there (and fires). */
	static void tapAt(int x, int y) {
		// Subtracting the camera offset turns the map point into the screen point that Play.tap
		// expects.
		Play.tap(x - Camera.getCamX(), y - Camera.getCamY());
	}

	@Test
	public void dropsSlideOutThenGiveTheirThingInRangeOrExpire() {
		level1();
		Actor helmet = at(1, 90, 25);
		Actor ration = at(1, 150, 135);
		Play.ticks(7);
		// From base x 90, the steps 16 + 8 + 4 + 3 + 2 + 1 = 34 give 124 after seven ticks.
		assertEquals("slid 16+8+4+3+2+1 and rests", 124, helmet.getX());
		assertEquals(1, helmet.props[7]);
		tapAt(124, 25);
		// props[1] is the actor's slot in CGame.actors; pickup empties it.
		assertNull(CGame.actors[helmet.props[1]]);
		assertEquals("Helmet", ((Item) CGame.player.owned.get("0")).getName());
		// A special-2 item goes to storage and straight back out: its skill effect (3: faster steps).
		tapAt(124, 80);
		assertTrue(CGame.player.effectActive[3]);
		// Step 14 while effect 3 lasts; the normal step is 10, as checked after it ends.
		assertEquals(14, CGame.player.values[2]);
		assertTrue(CGame.player.storage.isEmpty());
		int money = Player.money;
		tapAt(124, 135);
		assertEquals(money + 10, Player.money);
		// The effect lasts its 100 ticks, then the step is back.
		Play.ticks(90);
		assertEquals(14, CGame.player.values[2]);
		// Out of range (60 away) the ration is never given; it expires after 180 ticks at rest.
		Play.ticks(80);
		assertFalse(CGame.player.effectActive[3]);
		assertEquals(10, CGame.player.values[2]);
		assertSame(ration, CGame.actors[ration.props[1]]);
		Play.ticks(15);
		assertNull(CGame.actors[ration.props[1]]);
		assertTrue(CGame.player.storage.isEmpty());
	}

	@Test
	public void aTriggerStartsWhenSteppedInKeepsThePlayerInAndEndsWhenLeft() {
		level1();
		Trigger leave = (Trigger) at(5, 255, 35);
		// Key 21 is left and key 19 up, which walk the crosshair into the trigger's area.
		walk(21, true, 290);
		walk(19, false, 70);
		assertSame(leave, Trigger.current);
		// State 1 means the trigger is running; it returns to 0 once the player is out.
		assertEquals(1, leave.props[3]);
		// Walking right stops at the area's edge (x 300).
		walk(22, true, 310);
		assertEquals(300, CGame.player.getX());
		assertSame(leave, Trigger.current);
		tapAt(255, 120);
		assertNull(Trigger.current);
		Play.ticks(1);
		assertEquals("back to waiting once the player is out", 0, leave.props[3]);
	}

	@Test
	public void triggersEndByTargetWatchedActorsEventFlagAndTime() {
		level1();
		// Seven ticks so the drops finish sliding and rest at their final places.
		Play.ticks(7);
		// Mode 1: its target, a drop, is picked up.
		Trigger target = (Trigger) at(5, 150, 25);
		// Stepping into the mode 1 trigger's area starts it.
		tapAt(165, 25);
		assertSame(target, Trigger.current);
		// Picking up the helmet, the trigger's target, ends it one tick later with state 2.
		tapAt(124, 25);
		Play.ticks(1);
		assertNull(Trigger.current);
		assertEquals(2, target.props[3]);
		// Mode 2: its watched crate is ended by the event its start raises.
		Trigger watched = (Trigger) at(5, 450, 35);
		tapAt(450, 35);
		assertSame(watched, Trigger.current);
		assertEquals(1, CGame.eventFlags[1]);
		// Within 30 ticks the crate's event ends the watched trigger.
		Play.ticks(30);
		assertNull(Trigger.current);
		assertEquals(2, watched.props[3]);
		// Mode 3: the camera zone raises flag 2 on entering; the trigger consumes it.
		Trigger flag = (Trigger) at(5, 355, 105);
		// This point is in both the trigger and the camera zone, so entering raises flag 2.
		tapAt(355, 130);
		assertSame(flag, Trigger.current);
		tapAt(355, 80);
		Play.ticks(1);
		assertNull(Trigger.current);
		assertEquals(0, CGame.eventFlags[2]);
		// Mode 4: two seconds; kind 1 then dies and its finish raises flag 4.
		Trigger time = (Trigger) at(5, 530, 35);
		tapAt(530, 35);
		// At 80 ms a tick, two seconds are 25 ticks, so the trigger still runs after 20 ticks and
		// has ended by 25.
		Play.ticks(20);
		assertSame(time, Trigger.current);
		Play.ticks(5);
		assertNull(Trigger.current);
		assertEquals(1, CGame.eventFlags[4]);
		Play.ticks(1);
		// Flag 256 is set one tick after the trigger ends.
		assertTrue(time.hasFlag(256));
	}

	@Test
	public void theViewFollowsIsNarrowedByAZoneAndPans() {
		level1();
		assertEquals(80, Camera.getCamX());
		tapAt(480, 200);
		Play.ticks(10);
		// A 640 px map (20 tiles of 32) less the 480 px screen caps the camera x at 160.
		assertEquals("held at the map's right edge", 160, Camera.getCamX());
		Camera zone = (Camera) at(6, 355, 50);
		tapAt(355, 40);
		assertEquals(1, zone.props[3]);
		assertEquals(1, CGame.eventFlags[2]);
		Play.ticks(20);
		// The zone's right edge, 400, is under the screen width, so the view is held at its left
		// limit, 0.
		assertEquals("the zone's right edge 400 holds the view at 0", 0, Camera.getCamX());
		tapAt(355, 200);
		assertEquals(0, zone.props[3]);
		assertEquals(1, CGame.eventFlags[3]);
		Play.ticks(15);
		assertEquals(115, Camera.getCamX());
		// A scripted pan (the watched trigger's event) shows the crate at x 250, then comes back.
		tapAt(450, 35);
		int least = 999;
		for (int i = 0; i < 40; i++) {
			Play.ticks(1);
			least = Math.min(least, Camera.getCamX());
		}
		// The crate at x 250 shows centred on the 480 px screen at camera x 250 - 240 = 10.
		assertEquals(10, least);
		assertEquals(160, Camera.getCamX());
	}

	@Test
	public void aPanTowardTheTopEdgeEnds() {
		level1();
		Actor flyer = at(10, 240, 16);
		flyer.eventRunning = true;
		// Pans to the flyer's own point, which lies at the top edge.
		Camera.startMove(flyer, flyer.getX(), flyer.getY(), (short) 10);
		Play.ticks(12);
		assertFalse("the pan arrived", flyer.eventRunning);
		// The pan ends at camera y 0 instead of waiting for a point past the edge.
		assertEquals(0, Camera.getCamY());
	}

	@Test
	public void doorsMoveThePlayerAndAnEventDoorWalksItToItsTarget() {
		level1();
		Doorway left = (Doorway) at(8, 100, 250);
		Doorway right = (Doorway) at(8, 540, 250);
		// Tapping the left door moves the player to the right door's point and records both doors.
		tapAt(100, 270);
		assertEquals(540, CGame.player.getX());
		assertEquals(250, CGame.player.getY());
		assertSame(left, CGame.currentDoor);
		assertEquals(right.props[1], CGame.doorTarget);
		tapAt(540, 270);
		assertEquals(100, CGame.player.getX());
		assertSame(right, CGame.currentDoor);
		// The player stands on the current door, so tapping it again moves the crosshair only.
		tapAt(540, 270);
		assertEquals("the current door does not fire again", 270, CGame.player.getY());
		// The type-0 gate runs by event 4, raised by the timed trigger: it ends and the player walks
		// (setTarget) to its target door.
		Doorway gate = (Doorway) at(7, 410, 160);
		tapAt(530, 35);
		// The gate has not refreshed 24 ticks after the timed trigger starts, and has by tick 28.
		Play.ticks(24);
		assertFalse(gate.pendingRefresh);
		Play.ticks(4);
		assertTrue(gate.pendingRefresh);
		// The player's props[3] is 4 while it walks to the gate's target, and returns to 0 on
		// arrival.
		assertEquals(4, CGame.player.props[3]);
		Play.ticks(30);
		assertEquals(0, CGame.player.props[3]);
		assertEquals(540, CGame.player.getX());
		assertEquals(250, CGame.player.getY());
		assertSame(right, CGame.currentDoor);
	}

	@Test
	public void aFlyerStartsWithItsTriggerAndFliesItsPattern() {
		level1();
		Actor flyer = at(10, 240, 16);
		Play.ticks(5);
		assertEquals(0, flyer.props[3]);
		// Starting the trigger at (255, 35) puts its flyer in state 9.
		tapAt(255, 35);
		assertEquals(9, flyer.props[3]);
		// Corners of the flyer's square, reached eight ticks apart from tick 7 on.
		int[][] corners = { { 272, 16 }, { 272, 48 }, { 240, 48 }, { 240, 16 } };
		Play.ticks(7);
		for (int[] c : corners) {
			assertEquals(c[0], flyer.getX());
			assertEquals(c[1], flyer.getY());
			Play.ticks(8);
		}
		tapAt(255, 120);
		// After the trigger ends, the flyer returns to state 0 at its base x within 32 ticks.
		Play.ticks(32);
		assertEquals(0, flyer.props[3]);
		assertEquals(240, flyer.getX());
	}

	@Test
	public void aDroneFollowsItsPathTrack() {
		level1();
		Actor drone = at(11, 160, 200);
		int last = drone.getX();
		// A point's time counts frames of three ticks; the point at time 20 is reached on tick 60.
		while (CGame.pathFrame < 45) {
			Play.ticks(1);
			// The drone never moves left along its track.
			assertTrue(drone.getX() >= last);
			last = drone.getX();
			// The point at time 20 is reached on tick 60, and the check reads it on the next tick.
			if (CGame.pathTick == 61) {
				assertEquals(320, drone.getX());
			}
		}
		assertEquals(480, drone.getX());
		assertEquals(200, drone.getY());
	}

	@Test
	public void theEventHandlerRunsAnEventOnItsFlagAndEndsTheActor() {
		level1();
		Actor crate = at(11, 250, 160);
		Play.ticks(3);
		assertFalse(crate.eventRunning);
		// -1 means the event is idle, 0 waiting and 1 running.
		assertEquals(-1, CGame.eventStates[1]);
		tapAt(450, 35);
		assertEquals("waits for the pan", 0, CGame.eventStates[1]);
		assertTrue(crate.eventRunning);
		assertFalse(crate.pendingRefresh);
		Play.ticks(20);
		assertEquals(1, CGame.eventStates[1]);
		assertTrue(crate.eventRunning && crate.pendingRefresh && !crate.hasFlag(8));
		// No actor raised flag 4 here, so event 4 never started.
		assertEquals("no flag, no event", -1, CGame.eventStates[4]);
	}
}
