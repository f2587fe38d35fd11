/*
 * Holds the level's map grid, block layers, live actor list and timed effects as static state that
 * reset clears. Until load runs, tile and block queries give only the outside-map defaults. Pixel
 * points become cell indices through cell, which rejects points off the grid. refreshActorList
 * copies CGame's actors into the shared Vector, and drawEffects ages each effect once per call.
 */
package com.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The level's map (tile values and block layers, in pixels of map space), the list of live actors
 * that the scans walk, and the timed effects placed from ActorSlot entries.
 */
public class Engine {
    private static final Engine instance = new Engine();
    /**
     * tileW and tileH start at 32, so the tile size and the pickup ranges have values before any
     * level is loaded.
     */
    static int mapW, mapH, tileW = 32, tileH = 32, cols, rows;
    static byte[] tiles;
    static byte[][] blocks;
    private static final Vector actorList = new Vector();
    /** Live effects: {slot, type, x, y, ticks left}, at most one per ActorSlot. */
    static final short[][] effects = new short[ActorSlot.slots.length][];

    public static Engine getInstance() {
        return instance;
    }

    public int getTileWidth() {
        return tileW;
    }

    public int getTileHeight() {
        return tileH;
    }

    public static int mapWidth() {
        return mapW;
    }

    public static int mapHeight() {
        return mapH;
    }

    public static void reset() {
        tiles = null;
        blocks = null;
        mapW = mapH = cols = rows = 0;
        actorList.removeAllElements();
        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }
    }

    /** Reads the map part of a level: size, tile size and one tile value byte per cell; the block layers start empty. */
    static void load(DataInputStream d) throws IOException {
        mapW = d.readShort();
        mapH = d.readShort();
        tileW = d.readShort();
        tileH = d.readShort();
        // Integer division drops a partial tile: a 100-pixel-wide map with 32-pixel tiles gives 3
        // columns, so x 96..99 falls outside the grid. A tile size of 0 throws ArithmeticException
        // here.
        cols = mapW / tileW;
        rows = mapH / tileH;
        tiles = new byte[cols * rows];
        // readFully waits for exactly cols*rows bytes and throws EOFException if the stream ends
        // first.
        d.readFully(tiles);
        // -1 is an empty block cell, as an actor leaves the cell it moves out of.
        blocks = new byte[2][cols * rows];
        Arrays.fill(blocks[0], (byte) -1);
        Arrays.fill(blocks[1], (byte) -1);
    }

    private static int cell(int x, int y) {
        // Negative coordinates are tested first because division truncates toward zero: x -5 with
        // 32-pixel tiles would otherwise give column 0 and land inside the grid.
        if (tiles == null || x < 0 || y < 0 || x / tileW >= cols || y / tileH >= rows) {
            return -1;
        }
        // Cells are stored row by row: point (70, 40) with 32-pixel tiles and 10 columns is row 1,
        // column 2, so cell 12.
        return y / tileH * cols + x / tileW;
    }

    /** The tile value at a map point; outside the map counts as free (0). */
    public static int getTile(int x, int y) {
        int c = cell(x, y);
        // The 0xff mask makes tile bytes read as 0..255 instead of negative values.
        return c < 0 ? 0 : tiles[c] & 0xff;
    }

    public static int getBlock(byte layer, int x, int y) {
        int c = cell(x, y);
        // Block bytes are not masked, so -1 stays the empty mark. layer must be 0 or 1.
        return c < 0 ? -1 : blocks[layer][c];
    }

    public static void setBlock(byte layer, int x, int y, byte value) {
        int c = cell(x, y);
        // Writes to points outside the map are dropped without error.
        if (c >= 0) {
            blocks[layer][c] = value;
        }
    }

    public static Vector getActorList() {
        return actorList;
    }

    /** Rebuilds the live list: every actor in CGame.actors, then the player last. */
    static void refreshActorList() {
        actorList.removeAllElements();
        // Null entries are skipped, so a position in the list need not match the index in
        // CGame.actors.
        for (int i = 0; i < CGame.actors.length; i++) {
            if (CGame.actors[i] != null) {
                actorList.addElement(CGame.actors[i]);
            }
        }
        if (CGame.player != null) {
            actorList.addElement(CGame.player);
        }
    }

    public static void addEffect(short slot, byte type, short x, short y, short time) {
        // This replaces any effect already on the slot. slot must lie within 0..effects.length-1.
        effects[slot] = new short[] { slot, type, x, y, time };
    }

    /** Ages the effects and draws the slot of each one still running. */
    static void drawEffects(javax.microedition.lcdui.Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                ActorSlot.drawSlot(g, effects[i][0]);
                // The slot is drawn before its count drops, so a time of 3 draws on three calls,
                // and a time of 0 or less still draws once before removal.
                if (--effects[i][4] <= 0) {
                    effects[i] = null;
                }
            }
        }
    }

    /**
     * The pickup range is one tile on each axis, so it follows the tile size loaded with the
     * level.
     */
    public static int getPickupRangeX() {
        return tileW;
    }

    public static int getPickupRangeY() {
        return tileH;
    }
}
