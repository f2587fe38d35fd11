/*
 * Exercises the shop, the item and gear screens and the skill screen by tapping fixed screen
 * coordinates from the launch menu. The results are read back from Player, Unit, Item and Skill.
 * The unit test of charge and reserve shows how Unit.fillCharge moves rounds, and the last test
 * shows which of these values are saved and then reloaded by a fresh launch. Tests that enter play
 * call Play.waitLoaded after Start, so the level is loaded before the first tap.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cl.gun2.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shop, items and gear, skills and the saved game, through the menu's Shop and Items
 * screens. Taps: menu buttons at x 240 (Start 130, Shop 170, Items 210); screen buttons at y 300
 * (x 75, 185, 295, 405); shop rows from y 62 every 20, item rows from y 40 every 24, skill rows
 * from y 160 every 40.
 */
@RunWith(GameTestRunner.class)
public class ShopTest {
	/**
	 * Key code passed to Play.key to move the selection one row down.
	 */
	private static final int DOWN = 20;

	/** Taps the row of the items screen's list that shows `name`. */
	private static Item tapItem(String name) {
		// Only the rows on the current page are searched, so the caller must switch to the right
		// screen and page first. A missing name throws AssertionError.
		PagedMenu menu = PagedMenu.instance;
		for (int i = 0; i < menu.getPageSize(); i++) {
			Item item = menu.getItem(menu.getOffset() + i);
			if (item != null && item.getName().equals(name)) {
				// Row i starts at y 40 + 24·i, so y 50 + 24·i hits inside it.
				Play.tap(60, 50 + i * 24);
				return item;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void shopBuysWithMoneyRefusesWhenShortAndBoughtGunsServeInPlay() {
		Play.launch();
		Player player = CGame.player;
		Player.money = 2800;
		Play.tap(240, 170);
		assertEquals(4, CGame.gameState);
		// The tab at (400, 24), then the first row at y 70, then Buy: armour costs 800, so 2800 −
		// 800 = 2000.
		Play.tap(400, 24);
		Play.tap(60, 70);
		Play.tap(75, 300);
		assertEquals("armour #1 bought", 2000, Player.money);
		assertEquals(100, Player.weapons[3].getHp());
		Play.tap(60, 24);
		Play.tap(60, 90);
		// Gun #2 costs the remaining 2000. Buying it also equips it, which raises the power in
		// values[8] from 10 to 15.
		Play.tap(75, 300);
		Unit gun2 = Unit.ets[0][1];
		assertEquals(0, Player.money);
		assertTrue(Unit.isOk(0, 1));
		assertSame(gun2, player.weapon);
		assertEquals("the gun's power", 15, player.values[8]);
		assertEquals(240, gun2.getHp());
		assertEquals(20, gun2.getCharge());
		Play.key(DOWN);
		// With no money left, Buy on the row below is refused and nothing changes.
		Play.tap(75, 300);
		assertEquals("gun #3 refused", 0, Player.money);
		assertFalse(Unit.isOk(0, 2));
		assertSame(gun2, Player.weapons[0]);
		Play.tap(60, 70);
		Play.tap(295, 300);
		assertSame("Use: gun #1 again", Unit.ets[0][0], player.weapon);
		assertEquals(10, player.values[8]);
		Play.tap(405, 300);
		Play.tap(240, 130);
		Play.waitLoaded();
		assertEquals(2, CGame.gameState);
		// In play, this button cycles through the owned guns, from gun #1 to gun #2 and back.
		Play.tap(359, 304);
		assertSame("the gun button picks the next owned gun", gun2, player.weapon);
		assertEquals(15, player.values[8]);
		Play.tap(359, 304);
		assertSame(Unit.ets[0][0], player.weapon);
	}

	@Test
	public void unitChargeTicksAndRefillsFromItsReserve() {
		Play.launch();
		Unit gun = Unit.ets[0][1];
		gun.setHp(10);
		gun.setCharge(5);
		// Ticking 5 leaves 4 in the clip and returns true.
		assertTrue(gun.tickCharge());
		// fillCharge moves what the reserve can spare toward the clip's 20: all 10 here, so 4 + 10
		// = 14.
		gun.fillCharge();
		assertEquals("reserve too small: all of it", 14, gun.getCharge());
		assertEquals(0, gun.getHp());
		gun.healFully();
		// A full reserve gives the 6 rounds still missing: 240 − 6 = 234.
		gun.fillCharge();
		assertEquals(20, gun.getCharge());
		assertEquals(234, gun.getHp());
		Unit minigun = Unit.ets[0][11];
		minigun.setCharge(1);
		assertTrue("slot 11 drains by two", minigun.tickCharge());
		// With 1 round left, slot 11's tick succeeds once and then fails.
		assertFalse(minigun.tickCharge());
	}

	@Test
	public void gearFromTheCatalogueEquipsAtItsLevelSwapsAndUnequips() {
		Play.launch();
		Player player = CGame.player;
		Play.tap(240, 210);
		assertEquals(6, CGame.gameState);
		for (int i = 0; i < 3; i++) {
			// Three taps on the second button cycle to the catalogue page that lists the gear.
			Play.tap(185, 300);
		}
		tapItem("Helmet");
		Play.tap(75, 300);
		Play.key(DOWN);
		// DOWN then Buy purchases the row below the helmet.
		Play.tap(75, 300);
		assertEquals("catalogue prices 300 and 1200", 900, Player.money);
		Play.tap(185, 300);
		Item vest = tapItem("Vest");
		Play.tap(75, 300);
		// The vest cannot be equipped at level 0, so values[12], the worn code, stays at −1.
		assertEquals("below its level", -1, player.values[12]);
		Item helmet = tapItem("Helmet");
		Play.tap(75, 300);
		assertTrue(player.isWorn(helmet));
		// The helmet gives 5 defence in values[9].
		assertEquals(5, player.values[9]);
		CGame.levelReached = 1;
		tapItem("Vest");
		// diffStats compares the vest with what is worn; index 2 is the change in max health and
		// index 6 the change in defence.
		short[] diff = player.diffStats(vest);
		assertEquals("against the helmet: max health", 20, diff[2]);
		assertEquals("and defence", 5, diff[6]);
		Play.tap(75, 300);
		assertTrue(player.isWorn(vest));
		assertEquals(120, player.values[5]);
		assertEquals(10, player.values[9]);
		// Use on a worn item takes it off, which returns max health to 100 and defence to 0.
		Play.tap(75, 300);
		assertEquals(-1, player.values[12]);
		assertEquals(100, player.values[5]);
		assertEquals(0, player.values[9]);
		for (int i = 0; i < 3; i++) {
			Play.tap(185, 300);
		}
		// tapItem throws if the name is not listed, so this checks that Scope appears three
		// screens on.
		tapItem("Scope");
	}

	@Test
	public void itemsStackStorageCapsAtTheCapAndAStoredItemGivesItsBonus() {
		Play.launch();
		Player player = CGame.player;
		// What drops give (Enemy: addOwned, addToStorage).
		player.addOwned(Item.createItem((short) 0, (short) 2));
		// The second item with the same name raises the count of the first and adds no entry.
		player.addOwned(Item.createItem((short) 0, (short) 2));
		assertEquals("owned items stack by name", 1, player.owned.size());
		assertEquals(2, ((Item) player.owned.elements().nextElement()).getCount());
		for (int i = 0; i < 1000; i++) {
			// 1000 medals are stored and the count stops at 999.
			player.addToStorage(Item.createItem((short) 1, (short) 0));
		}
		player.addToStorage(Item.createItem((short) 1, (short) 1));
		player.addToStorage(Item.createItem((short) 1, (short) 1));
		Play.tap(240, 210);
		Play.tap(185, 300);
		assertEquals(999, tapItem("Medal").getCount());
		Item ration = tapItem("Ration");
		// Each Ration raises max health (values[5]) by 10 and lowers its own count by one.
		Play.tap(75, 300);
		assertEquals(110, player.values[5]);
		assertEquals(1, ration.getCount());
		tapItem("Ration");
		Play.tap(75, 300);
		assertEquals(120, player.values[5]);
		// At a count of 0, the entry keyed by the item's code is removed from storage.
		assertNull("used up", player.storage.get(String.valueOf(ration.getCode())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSkillIsAcquiredToItsTopShownAndUsedUp() {
		CGame game = Play.launch();
		Player.money = 3000;
		Play.tap(240, 210);
		for (int i = 0; i < 6; i++) {
			// Six taps on the skill button buy five levels at 500 each, so 3000 − 2500 = 500. The
			// sixth tap is refused.
			Play.tap(295, 300);
		}
		assertEquals("five levels of 500; the sixth is refused", 500, Player.money);
		assertTrue(Skill.isOk(0));
		assertEquals("Aim V", Skill.getName(0));
		Play.ticks(1);
		// Rank A: five stars 9 apart from x 160, on the row's middle.
		int background = game.getFrame().getPixel(300, 164);
		// The fifth star is at 160 + 4·9 = 196 and is drawn. A sixth would be at 205, which still
		// shows the background.
		assertNotEquals("the fifth star", background, game.getFrame().getPixel(196, 164));
		assertEquals("no star after it", background, game.getFrame().getPixel(205, 164));
		Play.tap(40, 170);
		Play.tap(75, 300);
		assertFalse(Skill.isActive(0));
		// Using the skill spends its levels and adds 20 + 15 + 10 + 5 to max health: 100 + 50 =
		// 150.
		assertEquals("levels 3..0 add 20 + 15 + 10 + 5", 150, CGame.player.values[5]);
		assertFalse(Skill.useOne((byte) 0));
	}

	@Test
	public void aSkillShotAddsItsLevelValueToTheDamage() {
		Play.launch();
		Play.tap(240, 210);
		// Two skill levels are bought (Aim II), then the screen is left and play is started.
		Play.tap(295, 300);
		Play.tap(295, 300);
		Play.tap(405, 300);
		Play.tap(240, 130);
		Play.waitLoaded();
		Player player = CGame.player;
		// This tap turns on the skill shot, player.mode 5. The damage adds the skill level's 10 to
		// the gun's 10.
		Play.tap(240, 100);
		assertEquals("Aim active: a skill shot", 5, player.mode);
		assertEquals("gun 10 + Aim II 10", 20, player.getShotDamage());
		Actor enemy = null;
		for (int i = 0; enemy == null; i++) {
			enemy = CGame.actors[i] instanceof Creature ? CGame.actors[i] : null;
		}
		// Awake, as waves() wakes it, with health to spare; defence 0 lets all 20 through.
		enemy.addFlag(16);
		enemy.values[4] = enemy.values[5] = 100;
		// With 20 damage and defence 0, health falls from 100 to 80.
		enemy.hitBy(player);
		assertEquals(0, enemy.values[9]);
		assertEquals(80, enemy.values[4]);
	}

	@Test
	public void theGameIsSavedAtItsMomentsAndARestartRestoresIt() {
		Play.launch();
		Player.money = 5000;
		Player.upgrades[1] = 2;
		CGame.player.addToStorage(Item.createItem((short) 1, (short) 1));
		Play.tap(240, 170);
		// Gun #2 is bought from the shop's default tab and equipped, as in the first test.
		Play.tap(60, 90);
		Play.tap(75, 300);
		Play.tap(405, 300);
		Play.tap(240, 210);
		for (int i = 0; i < 3; i++) {
			Play.tap(185, 300);
		}
		Item helmet = tapItem("Helmet");
		Play.tap(75, 300);
		Play.tap(185, 300);
		tapItem("Helmet");
		Play.tap(75, 300);
		Play.tap(295, 300);
		Play.tap(405, 300);
		Play.tap(240, 130);
		Play.waitLoaded();
		// One shot is fired, so gun #2's clip shows 19 at save time.
		Play.tap(240, 100);
		Unit gun2 = Unit.ets[0][1];
		assertEquals(19, gun2.getCharge());
		CGame.killCount = 99;
		// Reaching 99 kills wins the round. Winning is one of the moments that saves the game.
		Play.ticks(1);
		assertEquals("won", 5, CGame.gameState);
		int money = Player.money;
		Play.controller.pause().stop().destroy();
		// upgrades[1] is cleared before the relaunch, so it coming back as 2 proves it was read
		// from the save.
		Player.upgrades[1] = 0;
		Play.launch();
		Player player = CGame.player;
		assertEquals(money, Player.money);
		assertEquals(1, CGame.levelReached);
		assertTrue(Unit.isOk(0, 1));
		gun2 = Unit.ets[0][1];
		assertSame(gun2, player.weapon);
		assertEquals(19, gun2.getCharge());
		assertEquals(240, gun2.getHp());
		assertEquals(15, player.values[8]);
		assertEquals(helmet.getCode(), player.values[12]);
		assertEquals(5, player.values[9]);
		assertEquals(1, ((Item) player.storage.get(String.valueOf(Item.createItem((short) 1, (short) 1).getCode()))).getCount());
		assertTrue(Skill.isActive(0));
		assertEquals(2, Player.upgrades[1]);
	}
}
