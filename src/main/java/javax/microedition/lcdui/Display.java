/*
 * Keeps one Display per MIDlet in a static field and shows a Displayable by asking it for an
 * android View, then installing that view as the activity's content on the UI thread.
 */
package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP Display: shows a Displayable as the content view of the MIDlet's activity.
 */
public class Display {
    private static Display display;

    private final MIDlet midlet;

    private Display(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** The one Display of this MIDlet (a new MIDlet instance gets a new one). */
    public static synchronized Display getDisplay(MIDlet midlet) {
        // Compared by identity, so a recreated activity, which is a new MIDlet object, replaces
        // the cached Display instead of sending views to the old activity.
        if (display == null || display.midlet != midlet) {
            display = new Display(midlet);
        }
        return display;
    }

    public void setCurrent(final Displayable next) {
        // Posted because setContentView must run on the UI thread; setCurrent may be called from
        // any thread and returns before the view is shown.
        midlet.runOnUiThread(new Runnable() {
            public void run() {
                View view = next.getView(midlet);
                midlet.setContentView(view);
                view.requestFocus();
            }
        });
    }
}
