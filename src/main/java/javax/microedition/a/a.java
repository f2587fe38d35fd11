package javax.microedition.a;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Music loader: makes a player (b) for a raw resource.
 */
public class a {
    /**
     * Returns a b holding a prepared MediaPlayer for the raw resource named like file without its
     * extension ("menu.mp3" is R.raw.menu), or null when there is no such resource or it cannot be
     * prepared.
     */
    public static b a(Context context, String file) {
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        MediaPlayer player = id == 0 ? null : MediaPlayer.create(context, id);
        if (player == null) {
            return null;
        }
        b result = new b();
        result.a = player;
        return result;
    }
}
