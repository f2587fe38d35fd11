package javax.microedition.a;

import android.media.MediaPlayer;

/**
 * Plays audio through an Android MediaPlayer.
 */
public class b {
    /**
     * Must be assigned before any call; a null player throws NullPointerException.
     */
    public MediaPlayer a;

    /** Starts or resumes playback. */
    public void a() {
        a.start();
    }

    /** Turns on looping; the count is ignored. */
    public void a(int count) {
        a.setLooping(true);
    }

    /** Pauses playback. */
    public void b() {
        a.pause();
    }
}
