/*
 * Runs the game's MIDlet under Robolectric with native graphics and saves PNG frames of its
 * display. The activity is created and resumed and one frame is saved. Then, each second, the main
 * looper advances in twenty 50 ms steps while real time also passes, and a numbered frame is
 * written.
 */
package com.cl.gun2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: runs GUNMIDlet in Robolectric for -Dseconds=N (default 6)
 * and writes the screen as the game starts and then once a second to target/screens/screen-n.png,
 * printing each path.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void run() throws Exception {
		// Integer.getInteger reads the system property and falls back to 6 when it is unset or not
		// a number.
		int seconds = Integer.getInteger("seconds", 6);
		// startApp runs in onResume and starts the loader: screen-0 is the loading screen.
		ActivityController<GUNMIDlet> host = Robolectric.buildActivity(GUNMIDlet.class).create().start().resume();
		// Relative to the working directory; frames with the same names are overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		write(new File(dir, "screen-0.png"));
		// Made visible only after the first frame, which is taken straight from the display's
		// frame bitmap.
		host.visible();
		for (int n = 1; n <= seconds; n++) {
			// the main looper in 50 ms steps, with real time passing for the game's own thread
			for (int i = 0; i < 20; i++) {
				// The real sleep lets the game's own thread run, and idleFor moves Robolectric's
				// clock by the same 50 ms, so posted UI work keeps pace.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			write(new File(dir, "screen-" + n + ".png"));
		}
	}

	private static void write(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The quality of 100 is ignored for PNG, which is lossless.
			GUNMIDlet.display.getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f.getAbsolutePath());
	}
}
