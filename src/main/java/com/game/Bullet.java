/*
 * Runs a pool of up to 100 bullets as static state. spawn puts a new bullet in the first empty
 * slot, and updateAll moves each one under a constant downward pull. drawAll paints them from a
 * three-frame image strip, which loadImages must fill first. A bullet frees its own slot once it
 * reaches y 480, and unloadImages drops the strip and empties the pool.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet {
    static Image[] images;
    public static Bullet[] bullets = new Bullet[100];
    private int index;
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int frame;

    public static void loadImages() {
        // The sheet holds three frames side by side
        images = GameUtil.loadImageStrip("zidan", 3);
    }

    private void remove(int i) {
        bullets[i] = null;
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                bullets[i].draw(g);
            }
        }
    }

    /**
     * When all 100 slots are taken, the new bullet is dropped without notice.
     */
    public static void spawn(short x, short y) {
        Bullet b = new Bullet();
        b.posX = x;
        b.posY = y;
        b.velX = GameUtil.randomBetween(35, 80);
        b.velY = -30;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] == null) {
                b.index = i;
                bullets[i] = b;
                return;
            }
        }
    }

    public static void unloadImages() {
        images = null;
        clearAll();
    }

    public static void clearAll() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = null;
        }
    }

    public static void updateAll() {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                bullets[i].update();
            }
        }
    }

    public void draw(Graphics g) {
        // Anchor 3 is HCENTER|VCENTER, and the image is centred 70 pixels left of posX; the frame
        // counter cycles through the three images.
        g.drawImage(images[this.frame % 3], this.posX - 70, this.posY, 3);
    }

    public void update() {
        this.posX += this.velX;
        this.posY += this.velY;
        // Each tick adds 10 to velY, so starting from -30 the bullet rises 30, then 20, then 10
        // pixels before it starts to fall.
        this.velY += 10;
        this.frame++;
        if (this.posY >= 480) {
            remove(this.index);
        }
    }
}
