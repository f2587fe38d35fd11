/*
 * Maps the few MIDP Player calls the game uses onto an android MediaPlayer: stop pauses, so a
 * later start resumes from the same point, and any loop count means endless looping.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

/**
 * Plays audio through an Android MediaPlayer.
 */
public class Player {
    /**
     * Must be assigned before any call; a null player throws NullPointerException.
     */
    public MediaPlayer mediaPlayer;

    /** Starts or resumes playback. */
    public void start() {
        mediaPlayer.start();
    }

    /** Turns on looping; the count is ignored. */
    public void setLoopCount(int count) {
        mediaPlayer.setLooping(true);
    }

    /** Pauses playback. */
    public void stop() {
        mediaPlayer.pause();
    }
}
