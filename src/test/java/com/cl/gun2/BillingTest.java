/*
 * Drives the game under Robolectric to check its purchase prompts (the activation gate, a gun and
 * the revival) against the dialogs they open, the money and items they grant and what persists
 * across a relaunch. Helpers reach each prompt through play, then click a dialog button after
 * choosing whether the purchase answer reports paid, and run the main looper so that answer is
 * handled before the assertions. The tests read the game's static state directly.
 */
package com.cl.gun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;

import com.game.CGame;
import com.game.Creature;
import com.game.Play;
import com.game.Player;
import com.game.ShootingTest;
import com.game.Unit;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The three purchases from the game's own flow, the init result and the dialogs. */
@RunWith(GameTestRunner.class)
public class BillingTest {
	/** The dialog now showing must ask for purchase `type`. */
	private static AlertDialog asked(int type) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message must equal the prompt text for that type; this is how the test tells which
		// purchase is being asked.
		assertTrue(d != null && d.isShowing());
		assertEquals(AndSms.strT[type], shadowOf(d).getMessage());
		return d;
	}

	/** Clicks a button and lets the billing stand-in answer on the main looper (no game tick). */
	private static void click(AlertDialog d, int button, boolean paid) {
		// Decides whether the purchase answer that follows the click reports paid.
		Purchase.setPaidForTests(paid);
		d.getButton(button).performClick();
		// Only the main looper runs, so the answer is handled without advancing the game by a
		// tick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wins the trial level and taps the result panel: the next level asks for the activation. */
	private static AlertDialog reachGate() {
		Play.level(0);
		Play.winTrial();
		// The gate is reached when the game state is 7.
		assertEquals(7, CGame.gameState);
		return asked(AndSms.TYPE_Activation);
	}

	/** Kills the player in level 0 as an enemy's hit does; the game pauses and offers the revival. */
	private static AlertDialog die() {
		Play.level(0);
		CGame.player.takeHit(10000);
		// Ticks one at a time, up to 300, until the game pauses for the revival prompt, so the
		// test does not depend on how long dying takes.
		for (int i = 0; i < 300 && !CGame.paused; i++) {
			Play.ticks(1);
		}
		// revivalPaidStandsThePlayerUp checks that this flag is cleared again.
		assertTrue(CGame.player.hasFlag(256));
		return asked(AndSms.TYPE_Revival);
	}

	@Test
	public void launchShowsTheInitResult() {
		Play.launch();
		assertEquals("初始化：初始化结果：init ok", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationPaidStartsTheNextLevelAndIsNotAskedAgain() {
		AlertDialog d = reachGate();
		int money = Player.money;
		click(d, AlertDialog.BUTTON_POSITIVE, true);
		// A paid purchase also adds 100 money; the gun and revival tests check the same amount.
		assertEquals(money + 100, Player.money);
		assertEquals(2, CGame.gameState);
		// Waits for loading, after which the level index must have moved from 0 to 1.
		Play.waitLoaded();
		assertEquals(1, CGame.levelIndex);
		assertEquals(2, CGame.gameState);
		// A new launch reads the purchase from "sms_data": Start plays level 1 with no gate.
		Play.controller.pause().stop().destroy();
		// The first activity was destroyed before this launch, so the purchase can only come from
		// saved data.
		Play.launch();
		// Index 0 is the entry the activation purchase set.
		assertTrue(GUNMIDlet.midlet.andSms.isBought[0]);
		Play.tap(240, 130);
		Play.ticks(1);
		assertEquals(2, CGame.gameState);
		assertEquals(1, CGame.levelIndex);
		// No new dialog appeared, so the latest is still the first one.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		// Calling inOrder(0) directly for an item already owned must not open a dialog either.
		GUNMIDlet.midlet.andSms.inOrder(0);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void activationNoOrUnpaidKeepsTheGateShut() {
		AlertDialog d = reachGate();
		// No, with an unpaid answer, keeps the game at the gate after two ticks.
		click(d, AlertDialog.BUTTON_NEGATIVE, false);
		Play.ticks(2);
		assertEquals(7, CGame.gameState);
		// The gate's Activate asks again; Yes with an unpaid answer leaves it shut.
		Play.tap(185, 200);
		AlertDialog again = asked(AndSms.TYPE_Activation);
		// Each time the gate asks, it opens a new dialog object.
		assertNotSame(d, again);
		int money = Player.money;
		click(again, AlertDialog.BUTTON_POSITIVE, false);
		Play.ticks(2);
		assertEquals(7, CGame.gameState);
		assertEquals(money, Player.money);
		// Neither money nor the bought flag changed after an unpaid answer.
		assertFalse(GUNMIDlet.midlet.andSms.isBought[0]);
	}

	@Test
	public void gunBySmsUnlocksOnlyWhenPaid() {
		Play.launch();
		Play.tap(240, 170); // menu: Shop
		Play.ticks(1);
		Play.tap(240, 110); // the third gun
		Play.tap(170, 300); // SMS
		Unit gun = Unit.ets[0][2];
		int money = Player.money;
		// An unpaid answer leaves the gun locked, unequipped and the money unchanged.
		click(asked(AndSms.TYPE_Guns), AlertDialog.BUTTON_POSITIVE, false);
		assertFalse(Unit.isOk(0, 2));
		assertNotSame(gun, Player.weapons[0]);
		assertEquals(money, Player.money);
		// The shop still has the same gun selected, so the second prompt is for it as well.
		Play.tap(170, 300);
		click(asked(AndSms.TYPE_Guns), AlertDialog.BUTTON_POSITIVE, true);
		assertTrue(Unit.isOk(0, 2));
		assertSame(gun, Player.weapons[0]);
		// The bought gun is equipped at once, with full hp.
		assertTrue(gun.isFullHp());
		assertEquals(money + 100, Player.money);
		// In play the Gun button switches to gun #1, whose head shot does its own damage.
		Play.tap(405, 300);
		Play.tap(240, 130);
		Play.waitLoaded();
		Play.tap(359, 304);
		assertSame(Unit.ets[0][0], CGame.player.weapon);
		Creature c = ShootingTest.soldier(3);
		ShootingTest.aim(272, 148);
		Play.ticks(1);
		assertEquals("*-20", ShootingTest.text(c));
		// It is still owned after a new launch.
		Play.controller.pause().stop().destroy();
		// The first activity was destroyed before this launch, so ownership has to come from saved
		// data.
		Play.launch();
		assertTrue(Unit.isOk(0, 2));
	}

	@Test
	public void revivalNoLosesTheRound() {
		// No, with an unpaid answer, unpauses the game at once.
		click(die(), AlertDialog.BUTTON_NEGATIVE, false);
		assertFalse(CGame.paused);
		Play.ticks(1);
		// One tick later the round has ended, in state 5.
		assertEquals(5, CGame.gameState);
	}

	@Test
	public void revivalPaidStandsThePlayerUp() {
		AlertDialog d = die();
		int money = Player.money;
		int grenades = Player.weapons[2].getHp();
		click(d, AlertDialog.BUTTON_POSITIVE, true);
		// Everything the revival grants is in place straight after the click, before any game
		// tick.
		assertEquals(100, CGame.player.values[4]);
		assertEquals(grenades + 5, Player.weapons[2].getHp());
		assertEquals(money + 100, Player.money);
		assertTrue(Player.weapons[0].isChargeFull());
		assertFalse(CGame.paused);
		// Five ticks are enough for play to resume with the flag and props[3] reset.
		Play.ticks(5);
		assertEquals(2, CGame.gameState);
		assertFalse(CGame.player.hasFlag(256));
		assertEquals(0, CGame.player.props[3]);
	}

	@Test
	public void showDialogsFallBackToUndefinedError() {
		Play.launch();
		// A null second argument makes both dialog helpers use the text "Undefined error".
		GUNMIDlet.midlet.andSms.showDialog("Sms", null);
		assertDialog("Sms");
		// An IAPHandler is built directly around the running MIDlet to reach its own showDialog.
		new IAPHandler(GUNMIDlet.midlet).showDialog("IAP", null);
		assertDialog("IAP");
	}

	private static void assertDialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		assertEquals("Undefined error", shadowOf(d).getMessage());
		// Each dialog must carry an icon.
		assertNotNull(((ImageView) d.findViewById(android.R.id.icon)).getDrawable());
		click(d, AlertDialog.BUTTON_POSITIVE, false);
		// The positive button must also dismiss the dialog.
		assertFalse(d.isShowing());
	}
}
