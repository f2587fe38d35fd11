/*
 * Keeps the shared catalogue category in one static byte.
 */
package com.game;

/** The catalogue category that PagedMenu modes 9 and 10 list. */
public class MenuController {
    static byte mode;

    public static byte getMode() {
        return mode;
    }
}
