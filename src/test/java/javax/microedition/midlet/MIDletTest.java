/*
 * Runs the MIDlet base class inside Robolectric activities and checks three things. First, that
 * the activity's lifecycle reaches startApp, pauseApp and destroyApp in order. Second, that the
 * Display's current Canvas receives touches mapped into the 480x320 game space, along with key
 * codes. Third, that RecordStore data survives closing the store and recreating the activity.
 * Logged writes its calls to a shared static log, which each test clears before use.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cl.gun2.GameTestRunner;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The MIDlet lifecycle on the activity's, Display and Canvas input, and RecordStore across restarts. */
@RunWith(GameTestRunner.class)
public class MIDletTest {
	/**
	 * Shared by all Logged instances, so a test must clear it before the lifecycle it checks.
	 */
	static final List<String> log = new ArrayList<String>();

	/** Logs its lifecycle; like GUNMIDlet, its onCreate does work after super and destroyApp calls notifyDestroyed. */
	public static class Logged extends MIDlet {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			log.add("onCreate");
		}

		protected void startApp() {
			log.add("start");
		}

		protected void pauseApp() {
			log.add("pause");
		}

		protected void destroyApp(boolean unconditional) {
			log.add("destroy");
			notifyDestroyed();
		}
	}

	@Test
	public void lifecycleFollowsTheActivity() {
		log.clear();
		ActivityController<Logged> controller = Robolectric.buildActivity(Logged.class).setup();
		controller.pause().resume().pause().stop().destroy();
		// setup runs onCreate, then start. Each resume calls start again and each pause calls
		// pause. stop adds nothing, and destroy calls destroyApp.
		assertEquals("[onCreate, start, pause, start, pause, destroy]", log.toString());
		assertTrue(controller.get().isFinishing());
		// notifyDestroyed finishes at once, and the activity's end then calls no destroyApp.
		log.clear();
		controller = Robolectric.buildActivity(Logged.class).setup();
		// Calling notifyDestroyed directly finishes the activity. The later destroy then adds no
		// "destroy" entry.
		controller.get().notifyDestroyed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals("[onCreate, start, pause]", log.toString());
	}

	@Test
	public void currentCanvasTakesTouchesAndKeys() {
		Logged midlet = Robolectric.buildActivity(Logged.class).setup().get();
		final List<String> events = new ArrayList<String>();
		Display.getDisplay(midlet).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
			}

			protected void pointerPressed(int x, int y) {
				events.add("press " + x + "," + y);
			}

			protected void keyPressed(int keyCode) {
				events.add("key " + keyCode);
			}
		});
		// Pending work on the main looper is run so the Canvas view is attached before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View view = ((ViewGroup) midlet.findViewById(android.R.id.content)).getChildAt(0);
		// The 480x320 screen is scaled into the (portrait) view; its centre is the game's (240, 160).
		long now = SystemClock.uptimeMillis();
		// A touch at the view's centre must reach pointerPressed as (240, 160), whatever size the
		// view has.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// KEYCODE_DPAD_UP reaches keyPressed unchanged as 19.
		assertEquals("[press 240,160, key 19]", events.toString());
	}

	@Test
	public void recordStoreKeepsRecordsAcrossRestarts() throws Exception {
		ActivityController<Logged> controller = Robolectric.buildActivity(Logged.class).setup();
		RecordStore store = RecordStore.openRecordStore("save", true);
		assertEquals(1, store.addRecord(new byte[] {1, 2, 3}, 0, 3));
		// Record ids start at 1. Offset 1 and length 2 store only {4, 5}.
		assertEquals(2, store.addRecord(new byte[] {9, 4, 5}, 1, 2));
		// setRecord replaces record 1 completely with {7}.
		store.setRecord(1, new byte[] {7}, 0, 1);
		store.closeRecordStore();
		// Opened again, then after the activity is made anew, the store reads back from its file.
		for (int i = 0; i < 2; i++) {
			store = RecordStore.openRecordStore("save", false);
			assertEquals(2, store.getNumRecords());
			assertArrayEquals(new byte[] {7}, store.getRecord(1));
			assertArrayEquals(new byte[] {4, 5}, store.getRecord(2));
			store.closeRecordStore();
			controller.recreate();
		}
		try {
			// Opening a store that does not exist, with create false, must throw.
			RecordStore.openRecordStore("none", false);
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
	}
}
