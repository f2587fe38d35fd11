/*
 * Calling show again restarts the two-frame timer. Each draw paints a 16x16 square centred on the
 * point, camera-relative.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

/** The muzzle flash at the crosshair, shown for two frames after a shot. */
public class ShotFlash {
    private static int x, y, timer;

    public static void show(int px, int py) {
        x = px;
        y = py;
        timer = 2;
    }

    static void draw(Graphics g, int camX, int camY) {
        if (timer > 0) {
            timer--;
            g.setColor(0xffee88);
            g.fillRect(x - camX - 8, y - camY - 8, 16, 16);
        }
    }
}
