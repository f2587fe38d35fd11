/*
 * Tracks key state as bit masks. setKey changes downKeys at once and queues each new state in a
 * small ring buffer. update, called once per step, takes one queued state through nextKey and
 * derives the held, pressed, released and double-tap masks from it. So isPressed and isHeld report
 * the last update, not setKey calls made since. toKeyMask turns key codes into the masks used
 * here.
 */
package com.game;

public class Input {
    private static int pressedKeys;
    private static int heldKeys;
    private static int releasedKeys;
    private static int doubleTapKeys;
    private static int tapTimer;
    private static int pendingTap;
    /**
     * Ring buffer of queued key states. historyHead is where setKey writes next and historyTail is
     * where nextKey reads; equal values mean empty. One slot always stays unused, so at most 5
     * states wait at once.
     */
    private static int[] history;
    private static int historyHead;
    private static int historyTail;
    /**
     * The live mask of keys down now, changed by setKey at once; update sees it only through
     * nextKey once the queue is empty.
     */
    public static int downKeys;
    
    static {
        Input.history = new int[6];
    }
    
    public static void reset() {
        Input.heldKeys = 0;
        Input.pressedKeys = 0;
        Input.releasedKeys = 0;
        Input.doubleTapKeys = 0;
        Input.tapTimer = 0;
        Input.pendingTap = 0;
        Input.downKeys = 0;
        for (int i = 0; i < Input.history.length; ++i) {
            Input.history[i] = 0;
        }
        Input.historyTail = 0;
        Input.historyHead = 0;
    }
    
    public static boolean isHeld(final int mask) {
        // True when any bit of mask was down at the last update, not only when all of them were.
        return (Input.heldKeys & mask) != 0x0;
    }
    
    // takes the next buffered key state, or the keys down now when the buffer is empty
    public static int nextKey() {
        if (Input.historyHead == Input.historyTail) {
            return Input.downKeys;
        }
        final int key = Input.history[Input.historyTail];
        Input.historyTail = (Input.historyTail + 1) % Input.history.length;
        return key;
    }
    
    /**
     * A key went down or up. Each new state is also queued, so a press and release between two
     * updates gives a press, then a release.
     */
    public static void setKey(final int mask, final boolean down) {
        Input.downKeys = down ? (Input.downKeys | mask) : (Input.downKeys & ~mask);
        final int next = (Input.historyHead + 1) % Input.history.length;
        // When the buffer is full the state is not queued, but downKeys still changes, and nextKey
        // returns it once the queue drains.
        if (next != Input.historyTail) {
            Input.history[Input.historyHead] = Input.downKeys;
            Input.historyHead = next;
        }
    }
    
    public static boolean isPressed(final int mask) {
        // A mask of 0 asks whether no key was pressed at the last update; otherwise any
        // overlapping bit counts.
        return (mask == 0 && Input.pressedKeys == 0) || (Input.pressedKeys & mask) != 0x0;
    }
    
    public static int toKeyMask(final int keyCode) {
        int mask = 0;
        // Key codes without a case give 0. Each paired case gives both codes one shared mask with
        // two bits set, so a test on either bit matches both keys.
        switch (keyCode) {
            default: {
                mask = 0;
                break;
            }
            case -1: {
                mask = 32768;
                break;
            }
            case 7: {
                mask = 16;
                break;
            }
            case 8: {
                mask = 32;
                break;
            }
            case 10: {
                mask = 64;
                break;
            }
            case 1: {
                mask = 4096;
                break;
            }
            case 17: {
                mask = 1024;
                break;
            }
            case 18: {
                mask = 2048;
                break;
            }
            case 14: {
                mask = 256;
                break;
            }
            case 9:
            case 19: {
                mask = 65537;
                break;
            }
            case 11:
            case 21: {
                mask = 131076;
                break;
            }
            case 12:
            case 23: {
                mask = 16512;
                break;
            }
            case 15:
            case 20: {
                mask = 524290;
                break;
            }
            case 13:
            case 22: {
                mask = 262152;
                break;
            }
            case 16: {
                mask = 512;
                break;
            }
            case 60: {
                mask = 8192;
                break;
            }
        }
        return mask;
    }
    
    public static void update() {
        final int nextKey = nextKey();
        // A key is pressed when it is down now but was not at the previous update, and released
        // the other way round, so each lasts a single update.
        Input.pressedKeys = (~Input.heldKeys & nextKey);
        Input.releasedKeys = (Input.heldKeys & ~nextKey);
        Input.heldKeys = nextKey;
        // Counts updates since the press that started the pending double tap; reset to 0 only when
        // a new pending tap begins.
        ++Input.tapTimer;
        if (Input.pressedKeys != 0) {
            // the same key pressed again within 5 updates counts as a double tap
            if (Input.pendingTap == 0 || Input.tapTimer >= 5 || Input.pendingTap != Input.pressedKeys) {
                Input.doubleTapKeys = 0;
                Input.tapTimer = 0;
                Input.pendingTap = Input.pressedKeys;
            }
            else {
                Input.doubleTapKeys = Input.pressedKeys;
                // Clearing pendingTap makes a third quick press start a new pending tap rather
                // than give a second double tap.
                Input.pendingTap = 0;
            }
        }
        else if (Input.doubleTapKeys != 0) {
            // A double tap lasts only until the next update that has no press.
            Input.doubleTapKeys = 0;
        }
    }
    
    public static boolean hasPressed() {
        return Input.pressedKeys != 0;
    }
}
