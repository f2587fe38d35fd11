/*
 * Base for anything Display can show: each subclass supplies its own android View, while the size
 * reported to game code is always 480 by 320, whatever the real screen is.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;

/**
 * MIDP Displayable: something Display can show. The game draws on a fixed 480x320 screen.
 */
public abstract class Displayable {
    public int getWidth() {
        return 480;
    }

    public int getHeight() {
        return 320;
    }

    /** The android view that shows this displayable in an activity of the given context. */
    abstract View getView(Context context);
}
