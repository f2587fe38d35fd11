/*
 * Draws one uires icon by pointing Sprite at TileMap.effects for the call and restoring
 * CGame.defaultFrames after it.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

/** Draws the UI icons of uires (animation 1: one icon per part; parts 5 and 6 are the rank star). */
public class IconPainter {
    static void drawIcon(Graphics g, int icon, int x, int y) {
        Sprite.setFrames(TileMap.effects);
        TileMap.animations[1].drawFrame(g, icon, 0, x, y, false);
        Sprite.setFrames(CGame.defaultFrames);
    }

    public static void drawRankIcon(Graphics g, int frame, int x, int y) {
        // Frame 0 draws part 5 and frame 1 draws part 6.
        drawIcon(g, 5 + frame, x, y);
    }
}
