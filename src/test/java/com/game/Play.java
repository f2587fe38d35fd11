/*
 * Harness for the game tests. launch resets the statics a fresh process would have, starts
 * GUNMIDlet under Robolectric and waits for the loader thread to finish. ticks advances
 * Robolectric's main-looper clock in 80 ms steps, one step per game tick. tap and key feed pointer
 * and key events around those ticks. level loads level 0 from the menu and, for level 1, wins
 * level 0 and answers the activation dialog as paid.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cl.gun2.GUNMIDlet;

import java.time.Duration;

import mm.purchasesdk.Purchase;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test harness: starts the game in its host, runs its clock, and drives it with taps and keys. */
public final class Play {
	/**
	 * Set by each launch; game is the display that the activity has created by the time loading
	 * ends.
	 */
	public static ActivityController<GUNMIDlet> controller;
	public static CGame game;

	/**
	 * Gives the statics a fresh process starts with, starts GUNMIDlet as its host does and waits
	 * until the loader has reached the menu.
	 */
	public static CGame launch() {
		// These statics outlive a test within one JVM, so they are reset before every launch.
		Player.money = 2400;
		Player.weapons = new Unit[4];
		CGame.levelReached = 0;
		CGame.totalKills = 0;
		CGame.soundOn = true;
		MenuController.mode = 0;
		Input.reset();
		for (short[] group : Skill.skill) {
			// Both entries of every skill group are cleared to -1.
			group[0] = group[1] = -1;
		}
		// Starts unpaid, so the activation gate asks before level 1.
		Purchase.setPaidForTests(false);
		// The same random rolls every run (waves, aim spread, drops).
		GameUtil.random.setSeed(1);
		// Cleared so the display read after loading is the one this launch created.
		GUNMIDlet.display = null;
		controller = Robolectric.buildActivity(GUNMIDlet.class).setup();
		waitLoaded();
		game = GUNMIDlet.display;
		return game;
	}

	/** Lets the loader thread finish (real time) while the main looper keeps running. */
	public static void waitLoaded() {
		// The loader runs on its own thread in real time; after 30 s the wait gives up and the
		// caller's assertions fail.
		long end = System.currentTimeMillis() + 30000;
		while (CGame.loadProgress < 100 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Runs the work that the loader has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One tick so the first frame after loading is processed.
		ticks(1);
	}

	/** Runs n game ticks of 80 ms. */
	public static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			// Advances the main looper's clock by 80 ms, running everything due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		}
	}

	/**
	 * Launches the game and loads level 0 as the menu's Start does; level 1 is reached as a player
	 * does: level 0 won, then the activation gate's dialog answered with the stand-in's paid answer.
	 */
	public static CGame level(int n) {
		launch();
		// Level 0 is always loaded first, because level 1 is only reached by winning it.
		CGame.startLevel(0);
		waitLoaded();
		if (n == 1) {
			winTrial();
			// Set paid before the positive button is pressed, so that answer opens level 1.
			Purchase.setPaidForTests(true);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitLoaded();
		}
		return game;
	}

	/** Wins level 0 and taps the result panel: the next level's activation gate asks for the full game. */
	public static void winTrial() {
		// 999 kills is more than any level's target, so the next tick shows the result panel.
		CGame.killCount = 999;
		ticks(1);
		Assert.assertEquals("won: the result panel", 5, CGame.gameState);
		tap(240, 160);
		ticks(1);
	}

	public static void tap(int x, int y) {
		game.pointerPressed(x, y);
		ticks(1);
		// The release needs no tick of its own; the caller's next tick processes it.
		game.pointerReleased(x, y);
	}

	public static void key(int code) {
		game.keyPressed(code);
		ticks(1);
		game.keyReleased(code);
		// A tick after the release as well, so the key is up before the caller goes on.
		ticks(1);
	}
}
