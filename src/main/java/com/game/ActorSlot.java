/*
 * Keeps a fixed pool of 40 actor slots as shared static state, where a slot whose state[0] is -1
 * counts as empty. The static initializer and resetAll mark every slot empty. spawnEffects adds an
 * effect at each occupied slot's state[6]/state[7] world position. drawSlot draws a slot at that
 * position minus the camera offset.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

public class ActorSlot {
    public static ActorSlot[] slots = new ActorSlot[40];
    private static int counter = 0;
    public static int activeCount = 0;
    public String name;
    public Actor sprite;
    public int[] state = new int[18];
    public short[] position = new short[2];

    static {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ActorSlot();
            slots[i].state[0] = -1;
        }
    }

    public static void resetAll() {
        counter = 0;
        activeCount = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i].state[0] = -1;
            slots[i].name = null;
            slots[i].sprite = null;
        }
    }

    public static void drawSlot(Graphics g, int i) {
        if (i >= 0 && i < slots.length) {
            slots[i].draw(g, slots[i].state[6] - Camera.getCamX(), slots[i].state[7] - Camera.getCamY());
        }
    }

    public static void reserve() {
    }

    public static void spawnEffects() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].state[0] >= 0) {
                Engine.addEffect((short) i, (byte) 2, (short) slots[i].state[6], (short) slots[i].state[7], (short) 50);
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        // state[3] picks the sprite in CGame.sprites, state[4] picks the animation and position[0]
        // the frame; bit 32 of state[2] flips it horizontally.
        CGame.sprites[this.state[3]].drawScaled(g, this.state[4], this.position[0], x, y, (this.state[2] & 32) == 32, 1.0f, 0.0f);
    }
}
