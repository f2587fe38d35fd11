/*
 * Plays background music through one shared player and short effects through an Android SoundPool.
 * initSounds loads the effects once, keyed by their position in effectFiles. playMusic creates a
 * new music player from musicFiles on each call. Effects play only while CGame.soundOn is set.
 */
package com.game;

import android.media.AudioManager;
import android.media.SoundPool;

import com.cl.gun2.GUNMIDlet;
import com.cl.gun2.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {

	public static javax.microedition.media.Player currentPlayer;

	private static SoundPool soundPool;

	private static Map soundIds;

	public static boolean soundEnabled;

	public static final String[] musicFiles = { "menu.mp3", "scene1.mp3",
			"scene2.mp3", "scene3.mp3", "scene4.mp3" };

	public static final String[] effectFiles = { "gun_1.ogg", "gun_2.ogg",
			"gun_3.ogg", "gun_4.ogg", "gun_5.ogg", "gun_6.ogg", "gun_7.ogg",
			"gun_8.ogg", "gun_9.ogg", "gun_10.ogg", "gun_11.ogg",
			"gun_12.ogg", "gun_13.ogg", "enemy1.ogg", "enemy2.ogg",
			"enemy3.ogg", "enemy4.ogg", "boom.ogg", "buy.ogg", "click.ogg",
			"error.ogg", "over.ogg", "retool.ogg", "ammo_pickup.ogg",
			"win.ogg", "lose.ogg", "die2.ogg", "die3.ogg", "die4.ogg",
			"die5.ogg", "die6.ogg", "die7.ogg",

	};

	public static void initSounds() {
		loadEffects();
	}

	/**
	 * If creation fails, currentPlayer is left null, so playMusic then does nothing.
	 */
	public static final void loadMusic(int index) {
		try {
			currentPlayer = javax.microedition.media.Manager.createPlayer(GUNMIDlet.midlet, musicFiles[index]);
		} catch (Exception e) {
			currentPlayer = null;
			e.printStackTrace();
		}
	}

	public static final void playMusic(int index, int times) {
		loadMusic(index);
		if (currentPlayer != null) {
			currentPlayer.setLoopCount(times);
			currentPlayer.start();
		}
	}

	/**
	 * Pauses and releases the music player; currentPlayer is cleared only if stopping does not throw.
	 */
	public static final void stopMusic() {
		if (currentPlayer == null) {
			System.out.println("stopSound:player is null!");
		} else
			try {
				currentPlayer.stop();
				currentPlayer.mediaPlayer.release();
				currentPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void playEffect(int index) {
		soundEnabled = CGame.soundOn;
		if (soundEnabled) {
			Integer id = (Integer) soundIds.get(index);
			// Indexes with no loaded id are skipped. play uses full volume on both sides, priority
			// 1, no repeat and normal rate.
			if (id != null)
				soundPool.play(id, 1, 1, 1, 0, 1);
		}
	}

	public static void loadEffects() {
		// Allows up to effectFiles.length streams at once.
		soundPool = new SoundPool(effectFiles.length, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap();
		try {
			// One try wraps the whole loop, so the first file with no matching R.raw field stops
			// loading for it and every later effect.
			for(int i=0;i<effectFiles.length;++i){
			String file=effectFiles[i];
			// Strips the extension, so gun_1.ogg looks up the field gun_1.
			int p = file.lastIndexOf(".");
			if (p > 0)
				file = file.substring(0, p);
			// resource ids are looked up by file name in R.raw
			Class c = R.raw.class;
			Field f = c.getDeclaredField(file);
			// The field is static, so the object passed to getInt is ignored.
			int resId = f.getInt(file);
			int soundId = soundPool.load(GUNMIDlet.midlet, resId, 1);
			soundIds.put(i, soundId);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
