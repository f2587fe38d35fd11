/*
 * Loads images with a flat table of module rectangles from level data and draws single modules
 * through GameUtil. readAll reads a count and then that many effects in stream order. applyFrom
 * lets one effect take over another's image and module array.
 */
package com.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image and its modules (x, y, w, h rectangles cut from it). Sprite cells place these modules.
 */
public class Effect {
    private Image image;
    private short[] modules;

    /** Reads an image name (a PNG under /bin/) and its module rectangles. */
    static Effect read(DataInputStream d) throws IOException {
        Effect e = new Effect();
        e.image = GameUtil.loadImage(d.readUTF());
        // The count is a count of rectangles, each stored as four shorts x, y, w, h, so module i
        // starts at index i*4; for example, a count of 3 reads 12 shorts.
        e.modules = new short[d.readShort() * 4];
        for (int i = 0; i < e.modules.length; i++) {
            e.modules[i] = d.readShort();
        }
        return e;
    }

    static Effect[] readAll(DataInputStream d) throws IOException {
        Effect[] all = new Effect[d.readShort()];
        for (int i = 0; i < all.length; i++) {
            all[i] = read(d);
        }
        return all;
    }

    /** Takes the image and modules of a linked frame; the palette value has no other use here. */
    public void applyFrom(Effect source, int palette) {
        image = source.image;
        // The array reference is shared, so both effects read the same rectangles afterwards.
        modules = source.modules;
    }

    public int getModuleWidth(int i) {
        return modules[i * 4 + 2];
    }

    public int getModuleHeight(int i) {
        return modules[i * 4 + 3];
    }

    public void drawModule(Graphics g, int i, int x, int y, int anchor, int transform) {
        // i must be below the rectangle count read in read, or the array access throws
        // ArrayIndexOutOfBoundsException.
        GameUtil.drawSprite(g, image, modules[i * 4], modules[i * 4 + 1], modules[i * 4 + 2], modules[i * 4 + 3], x, y, anchor, transform);
    }

    public void drawModuleScaled(Graphics g, int i, int x, int y, int anchor, int transform, float scale, float angle) {
        GameUtil.drawSpriteScaled(g, image, modules[i * 4], modules[i * 4 + 1], modules[i * 4 + 2], modules[i * 4 + 3], x, y, anchor, transform, scale, angle);
    }
}
