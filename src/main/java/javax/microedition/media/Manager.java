/*
 * Turns a file name into an android raw resource id by dropping its extension, then creates an
 * already prepared MediaPlayer and wraps it in a Player; callers must handle a null result.
 */
package javax.microedition.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Music loader: makes a Player for a raw resource.
 */
public class Manager {
    /**
     * Returns a Player holding a prepared MediaPlayer for the raw resource named like file without its
     * extension ("menu.mp3" is R.raw.menu), or null when there is no such resource or it cannot be
     * prepared.
     */
    public static Player createPlayer(Context context, String file) {
        int dot = file.lastIndexOf('.');
        // Only the last dot is cut, e.g. "a.b.ogg" looks up raw resource "a.b"; a name with no dot
        // is used as it is.
        String name = dot < 0 ? file : file.substring(0, dot);
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // getIdentifier returns 0 when no resource matches, and MediaPlayer.create returns null
        // when it cannot prepare, so both cases end as null below.
        MediaPlayer player = id == 0 ? null : MediaPlayer.create(context, id);
        if (player == null) {
            return null;
        }
        Player result = new Player();
        result.mediaPlayer = player;
        return result;
    }
}
