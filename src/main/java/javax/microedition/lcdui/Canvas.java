/*
 * Adapts the MIDP Canvas to an android View. The inner Screen draws by calling getFrame, which
 * runs the subclass's paint into one fixed 480x320 bitmap and then scales that into bounds.
 * onSizeChanged sets bounds to letterbox the frame. Touch and key events are mapped back into the
 * MIDP callbacks that subclasses override. repaint only invalidates the view, so drawing happens
 * on android's UI thread.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * MIDP Canvas. paint draws into a 480x320 bitmap, which the view scales to fit (aspect kept,
 * centred). Key events carry android key codes; pointer events carry 480x320 coordinates.
 */
public abstract class Canvas extends Displayable {
    /**
     * Every frame reuses this one bitmap; its lock keeps two getFrame calls from painting into it
     * at once.
     */
    private final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
    private Screen view;

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /** Asks the view to draw a new frame; it may be called from any thread. */
    public void repaint() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Paints the current frame and returns the 480x320 bitmap (for screenshots). */
    public Bitmap getFrame() {
        synchronized (frame) {
            paint(new Graphics(new android.graphics.Canvas(frame)));
            return frame;
        }
    }

    @Override
    View getView(Context context) {
        // A fresh view is made whenever the context differs from the one the cached view was built
        // with.
        if (view == null || view.getContext() != context) {
            view = new Screen(context);
        }
        return view;
    }

    private final class Screen extends View {
        private final Paint scaling = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Where the frame shows in the view; identity until the view has a size.
        private final RectF bounds = new RectF(0, 0, 480, 320);

        Screen(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // For example, a 1920x1080 view gives scale min(4, 3.375) = 3.375, so the frame fills
            // 1620x1080 with left 150 and top 0.
            float scale = Math.min(width / 480f, height / 320f);
            float left = (width - 480 * scale) / 2;
            float top = (height - 320 * scale) / 2;
            bounds.set(left, top, left + 480 * scale, top + 320 * scale);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            // A null source rect draws the whole bitmap into bounds, and FILTER_BITMAP_FLAG
            // smooths the scaling.
            canvas.drawBitmap(getFrame(), null, bounds, scaling);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Back to screen coordinates, held inside 0..479, 0..319.
            int x = Math.max(0, Math.min(479, (int) ((event.getX() - bounds.left) * 480 / bounds.width())));
            // In the 1920x1080 example, a touch at view x 960 maps to (960-150)*480/1620 = 240,
            // and touches in the side bars clamp to 0 or 479.
            int y = Math.max(0, Math.min(319, (int) ((event.getY() - bounds.top) * 320 / bounds.height())));
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerReleased(x, y);
                break;
            }
            // Returning true claims every touch, so the view keeps receiving the move and up
            // events of a gesture.
            return true;
        }

        // Back is left to android, so it still leaves the activity.
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            // Returning true marks every other key as handled, so it never reaches android's
            // default handling.
            keyPressed(keyCode);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyUp(keyCode, event);
            }
            keyReleased(keyCode);
            return true;
        }
    }
}
