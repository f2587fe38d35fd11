/*
 * Entry point of the game. Its static midlet and display fields give other classes access to the
 * running MIDlet and its CGame. onCreate builds the single AndSms, startApp creates the CGame if
 * needed and shows it, and destroyApp releases it and clears the statics.
 */
package com.cl.gun2;

import android.os.Bundle;

import com.game.CGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * <pre>
 * 修改说明: this class is the MIDlet of the game, which only should call basic functions 
 *         and all game logic should go through CGame
 * </pre>
 */
public class GUNMIDlet extends MIDlet {

	// 当前的CGame对象
	public static CGame display;

	// 当前的MIDlet对象
	public static GUNMIDlet midlet;

	public AndSms andSms;

	/***
	 * 功能描述: this is constructor. <br>
	 */
	public GUNMIDlet() {
		// Must be set before onCreate builds AndSms, because the AndSms constructor reads
		// GUNMIDlet.midlet.
		midlet = this;
		context = this;
	}

	@Override
	public void destroyApp(boolean arg0) {
		display.release();
		midlet.notifyDestroyed();
		midlet = null;
		display = null;
		context = null;
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void startApp() {
		// Reuses the existing CGame when startApp runs again.
		if (display == null) {
			display = new CGame();
		}
		Display.getDisplay(GUNMIDlet.midlet).setCurrent(display);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The guard keeps a repeated onCreate from building a second AndSms and setting up the
	        // SDK again.
	        if(andSms == null) {
	        	andSms = new AndSms();
	        }
	    }

}
