/*
 * Runs a MIDP application's lifecycle on android Activity callbacks: onResume calls startApp,
 * onPause calls pauseApp, and onDestroy calls destroyApp once, unless the MIDlet has already ended
 * itself. The application context is stored in a static field so that code without an activity
 * reference, such as RecordStore, can reach the app's files.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * MIDP MIDlet as an android Activity. startApp runs from onResume, so after the subclass's
 * onCreate has finished and again after every pauseApp (onPause); destroyApp(true) runs from
 * onDestroy unless notifyDestroyed has already run.
 */
public abstract class MIDlet extends Activity {
    /**
     * Null until the first onCreate; every later creation overwrites it with the newest instance's
     * application context.
     */
    private static Context appContext;

    /** The MIDlet's own context; subclasses set it. */
    protected Context context;

    /**
     * Set by notifyDestroyed or by the first onDestroy; it keeps destroyApp from running twice.
     */
    private boolean destroyed;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** The application context of the last created MIDlet (RecordStore keeps its files there). */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, so startApp must cope with being called again
        // after pauseApp.
        startApp();
    }

    @Override
    protected void onPause() {
        // pauseApp runs before super.onPause, while the activity is still resumed.
        pauseApp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!destroyed) {
            destroyed = true;
            destroyApp(true);
        }
        super.onDestroy();
    }

    /** Ends the MIDlet: finishes the activity without calling destroyApp. */
    public final void notifyDestroyed() {
        // Set before finish, so the onDestroy that follows skips destroyApp.
        destroyed = true;
        finish();
    }
}
