/*
 * Holds one animated sprite read from a binary stream, and draws it from modules of shared Effect
 * frames set once through setFrames. To draw an animation frame, it looks up the frame's cell in
 * partData and walks that cell's packed entries. Each entry resolves to a frame and module through
 * sourceRefs and findFrame, and is drawn at a signed offset that is mirrored when flip is set.
 * drawWithState first swaps each own frame for a linked one chosen by a per-frame state word, and
 * that choice persists in frameIndices for later draws. advanceFrame steps a two-short animation
 * cursor whose tick limit also comes from partData.
 */
package com.game;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

public class Sprite {
    /**
     * Shared by every Sprite and indexed by the ids in spriteIds and frameIndices, so setFrames
     * must run before any draw.
     */
    private static Effect[] frames;
    /**
     * loadSheetCoords returns these buffers themselves, so each call overwrites what an earlier
     * call returned.
     */
    private static short[] scratchB = new short[4];
    private static short[] scratchA = new short[4];
    private short[] sheetB;
    private short rectCount;
    private byte[] rectData;
    public short count;
    public short partCount;
    public byte[] frameCounts;
    public short[] partOffsets;
    /**
     * Two shorts per animation frame, starting at partOffsets[animation]. The first short holds
     * the cell index in bits 0-9 and the duration in bits 10-14; the second holds the flag bits
     * read by the part getters.
     */
    public short[] partData;
    /**
     * The frame actually used for each own frame; it starts equal to spriteIds and is rewritten by
     * drawWithState.
     */
    private short[] frameIndices;
    /**
     * Allocated zero-filled by copyDefaultState and never written elsewhere, so passing it selects
     * every own frame with a value of 0.
     */
    private short[] defaultState;
    private short[] spriteIds;
    private short[][] primaryLinks;
    private short[][] secondaryLinks;
    private short sourceRefCount;
    /**
     * Each int packs a frame id in its high 16 bits and a module index in its low 16 bits.
     */
    private int[] sourceRefs;
    private short cellCount;
    /**
     * Two bytes per cell, used as unsigned rectangle indexes into sheetA and sheetB.
     */
    private byte[] cellIndexA;
    private byte[] cellLengths;
    /**
     * Holds cellCount + 1 values, where cellStarts[c] is the first entry of cell c.
     */
    private short[] cellStarts;
    private short entryCount;
    /**
     * Each int packs y in bits 0-8, x in bits 9-17, a sourceRefs index in bits 18-27 and a
     * transform in bits 28-30.
     */
    private int[] entries;
    private byte[] partIds;
    private short linkCount;
    private short sheetACount;
    private short sheetBCount;
    private short[] sheetA;

    /**
     * Reads every table in a fixed order that must match the stream. The secondary-link lengths
     * are single signed bytes, while the other counts are shorts. Rectangles in sheetA and sheetB
     * are four shorts each, and rectData holds five bytes per entry.
     */
    public static Sprite load(DataInputStream d) throws IOException {
        int i = 0;
        Sprite s = new Sprite();
        s.count = d.readShort();
        s.spriteIds = new short[s.count];
        s.frameIndices = new short[s.count];
        s.primaryLinks = new short[s.count][];
        s.secondaryLinks = new short[s.count][];
        for (int idx = 0; idx < s.count; idx++) {
            s.spriteIds[idx] = d.readShort();
            s.frameIndices[idx] = s.spriteIds[idx];
        }
        for (int idx = 0; idx < s.count; idx++) {
            short len = d.readShort();
            s.primaryLinks[idx] = new short[len];
            for (int sub = 0; sub < len; sub++) {
                s.primaryLinks[idx][sub] = d.readShort();
            }
        }
        for (int idx = 0; idx < s.count; idx++) {
            byte len = d.readByte();
            s.secondaryLinks[idx] = new short[len];
            for (int sub = 0; sub < len; sub++) {
                s.secondaryLinks[idx][sub] = d.readShort();
            }
        }
        s.sourceRefCount = d.readShort();
        s.sourceRefs = new int[s.sourceRefCount];
        for (int idx = 0; idx < s.sourceRefCount; idx++) {
            s.sourceRefs[idx] = d.readInt();
        }
        s.cellCount = d.readShort();
        s.cellIndexA = new byte[s.cellCount << 1];
        d.readFully(s.cellIndexA);
        s.cellLengths = new byte[s.cellCount];
        d.readFully(s.cellLengths);
        s.cellStarts = new short[s.cellCount + 1];
        for (int idx = 0; idx < s.cellStarts.length; idx++) {
            s.cellStarts[idx] = d.readShort();
        }
        s.entryCount = d.readShort();
        s.entries = new int[s.entryCount];
        for (int idx = 0; idx < s.entryCount; idx++) {
            s.entries[idx] = d.readInt();
        }
        s.partCount = d.readShort();
        s.partIds = new byte[s.partCount];
        d.readFully(s.partIds);
        s.frameCounts = new byte[s.partCount];
        d.readFully(s.frameCounts);
        s.partOffsets = new short[s.partCount + 1];
        for (int idx = 0; idx < s.partOffsets.length; idx++) {
            s.partOffsets[idx] = d.readShort();
        }
        s.linkCount = d.readShort();
        s.partData = new short[s.linkCount << 1];
        for (int idx = 0; idx < s.partData.length; idx++) {
            s.partData[idx] = d.readShort();
        }
        s.sheetACount = d.readShort();
        s.sheetBCount = d.readShort();
        s.sheetA = new short[s.sheetACount << 2];
        s.sheetB = new short[s.sheetBCount << 2];
        for (int idx = 0; idx < s.sheetA.length; idx++) {
            s.sheetA[idx] = d.readShort();
        }
        while (i < s.sheetB.length) {
            s.sheetB[i] = d.readShort();
            i++;
        }
        s.rectCount = d.readShort();
        s.rectData = new byte[s.rectCount * 5];
        d.readFully(s.rectData);
        // Called for its side effect of allocating the zero default state; the returned copy is
        // discarded.
        s.copyDefaultState();
        return s;
    }

    public static void setFrames(Effect[] frames2) {
        frames = frames2;
    }

    public static Effect[] getFrames() {
        return frames;
    }

    /**
     * Runs a linear search over spriteIds and returns the frame currently selected for that slot
     * in frameIndices, which is not necessarily frame id itself. An id missing from spriteIds runs
     * idx up to count, and the index into frameIndices then throws.
     */
    private Effect findFrame(int id) {
        int idx = 0;
        while (idx < this.count && this.spriteIds[idx] != id) {
            idx++;
        }
        return frames[this.frameIndices[idx]];
    }

    public int getFrameCount(int idx) {
        return this.frameCounts[idx];
    }

    public void draw(Graphics g, int i, int id, int x, int y, boolean flip) {
        drawWithState(g, i, id, x, y, flip, this.defaultState, 1.0f, 0.0f);
    }

    public void drawScaled(Graphics g, int i, int id, int x, int y, boolean flip, float scale, float angle) {
        drawWithState(g, i, id, x, y, flip, this.defaultState, scale, angle);
    }

    public void drawWithState(Graphics g, int i, int id, int x, int y, boolean flip, short[] states, float scale, float angle) {
        short[] sArr;
        if (states == null) {
            sArr = this.defaultState;
        } else {
            sArr = states;
        }
        for (int n = 0; n < this.count; n++) {
            // High byte picks the linked frame (0 = own), low byte is passed to the frame
            int sel = (sArr[n] >> 8) & 255;
            int val = sArr[n] & 255;
            short[] sArr2 = this.frameIndices;
            if (sel == 0) {
                sArr2[n] = this.spriteIds[n];
            } else {
                short[] sArr3 = this.secondaryLinks[n];
                // Selector 1 maps to secondaryLinks[n][0]; for example, the state 0x0203 picks
                // secondaryLinks[n][1] and passes 3.
                sel--;
                sArr2[n] = sArr3[sel];
            }
            // The selected frame is updated from the own frame and val before drawing, so
            // findFrame later resolves to it.
            frames[this.frameIndices[n]].applyFrom(frames[this.spriteIds[n]], val);
        }
        drawFrameScaled(g, i, id, x, y, flip, scale, angle);
    }

    /**
     * Draws cell id directly at scale 1, without mapping an animation frame through partData.
     */
    public void drawParts(Graphics g, int id, int x, int y, boolean flip) {
        int addrX;
        int addrY;
        int imgPart;
        for (int k = 0; k < this.cellLengths[id]; k++) {
            int entry = this.cellStarts[id] + k;
            int ref = (this.entries[entry] >> 18) & 1023;
            int partX = (this.entries[entry] >> 9) & 511;
            int partY = this.entries[entry] & 511;
            int transform = (this.entries[entry] >> 28) & 7;
            // Offsets are signed 9-bit values
            if ((partX & 256) != 0) {
                // For example, a stored 496 has bit 256 set and becomes 496 | -512 = -16.
                addrX = partX | -512;
            } else {
                addrX = partX;
            }
            if ((partY & 256) != 0) {
                addrY = partY | -512;
            } else {
                addrY = partY;
            }
            int frameId = (this.sourceRefs[ref] >> 16) & 65535;
            int i = this.sourceRefs[ref] & 65535;
            Effect frame = findFrame(frameId);
            if (flip) {
                // Mirror the transform horizontally
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                }
                // Transforms 6 and 7 have no mapping and stay as they are. For them the module's
                // height is the horizontal extent; otherwise it is the width.
                if (transform == 6 || transform == 7) {
                    imgPart = frame.getModuleHeight(i);
                } else {
                    imgPart = frame.getModuleWidth(i);
                }
                // Mirrors around x: an offset of 10 with a width of 16 becomes -26, so the module
                // spans -26..-10 instead of 10..26.
                addrX = -addrX - imgPart;
            }
            // Anchor 20 is TOP|LEFT.
            frame.drawModule(g, i, x + addrX, y + addrY, 20, transform);
        }
    }

    public void drawAnimated(Graphics g, int id, short[] states, int x, int y, boolean flip, float scale, float angle) {
        // Draws frame states[0] of animation id, then advances the cursor; drawAnimatedWithState
        // draws without advancing.
        drawFrameScaled(g, id, states[0], x, y, flip, scale, angle);
        advanceFrame((short) id, states);
    }

    public void drawAnimatedWithState(Graphics g, int id, short[] states, int x, int y, boolean flip, short[] overrideStates, float scale, float angle) {
        drawWithState(g, id, states[0], x, y, flip, overrideStates, scale, angle);
    }

    /**
     * When the tick reaches the frame duration (bits 10-14), the next frame starts, wrapping at
     * frameCounts[i]. A duration of 0 or 1 advances on every call.
     */
    public void advanceFrame(short i, short[] states) {
        // For example, with a duration of 3, the third call resets the tick to 0 and moves to the
        // next frame.
        states[1] = (short) (states[1] + 1);
        if (states[1] >= ((this.partData[this.partOffsets[i] + (states[0] << 1)] >> 10) & 31)) {
            states[1] = 0;
            states[0] = (short) (states[0] + 1);
            if (states[0] >= this.frameCounts[i]) {
                states[0] = 0;
            }
        }
    }

    public void markUsed(long[] used) {
        for (int i = 0; i < this.spriteIds.length; i++) {
            // Sets one bit per frame id in a long bitmap; for example, id 70 sets bit 6 of
            // used[1]. The caller's array must reach the largest id divided by 64, and
            // primaryLinks are not marked.
            used[this.spriteIds[i] / 64] = used[this.spriteIds[i] / 64] | (1L << (this.spriteIds[i] % 64));
            for (int j = 0; j < this.secondaryLinks[i].length; j++) {
                used[this.secondaryLinks[i][j] / 64] = used[this.secondaryLinks[i][j] / 64] | (1L << (this.secondaryLinks[i][j] % 64));
            }
        }
    }

    public boolean isPartEnabled(int i, int id) {
        // A nonzero second short counts as enabled.
        return this.partData[this.partOffsets[i] + (id << 1) + 1] != 0;
    }

    public short[] loadSheetCoords(byte type, int i, int id) {
        short[] selected;
        // Uses the same cell index as drawFrameScaled, taken from bits 0-9 of the first short.
        int index = (this.partData[this.partOffsets[i] + (id << 1)] >> 0) & 1023;
        switch (type) {
            case 1:
                // Type 1 takes the cell's first byte, read as unsigned, as a rectangle index into
                // sheetA; for example, rectangle 3 starts at offset 12.
                int offset = (this.cellIndexA[index << 1] & 255) << 2;
                System.arraycopy(this.sheetA, offset, scratchA, 0, 4);
                selected = scratchA;
                break;
            case 2:
                // Type 2 uses the second byte with sheetB in the same way; any other type returns
                // null.
                int offset2 = (this.cellIndexA[(index << 1) + 1] & 255) << 2;
                System.arraycopy(this.sheetB, offset2, scratchB, 0, 4);
                selected = scratchB;
                break;
            default:
                selected = null;
                break;
        }
        return selected;
    }

    public int getPartLayer(int i, int id) {
        // The second short splits into bits 0-3 here, 4-7 for the palette, 8-11 for the mode and
        // 12-15 for the alpha, each read by its own getter.
        return this.partData[this.partOffsets[i] + (id << 1) + 1] & 15;
    }

    public void drawFrame(Graphics g, int i, int id, int x, int y, boolean flip) {
        drawFrameScaled(g, i, id, x, y, flip, 1.0f, 0.0f);
    }

    /**
     * scale scales the offsets and is passed on with angle to drawModuleScaled.
     */
    public void drawFrameScaled(Graphics g, int i, int id, int x, int y, boolean flip, float scale, float angle) {
        int addrX;
        int addrY;
        int imgPart;
        // Animation i's frame id resolves to a cell through bits 0-9 of its first partData short.
        int cellIdx = (this.partData[this.partOffsets[i] + (id << 1)] >> 0) & 1023;
        for (int k = 0; k < this.cellLengths[cellIdx]; k++) {
            int entry = this.cellStarts[cellIdx] + k;
            int ref = (this.entries[entry] >> 18) & 1023;
            int partX = (this.entries[entry] >> 9) & 511;
            int partY = this.entries[entry] & 511;
            int transform = (this.entries[entry] >> 28) & 7;
            // Offsets are signed 9-bit values
            if ((partX & 256) != 0) {
                addrX = partX | -512;
            } else {
                addrX = partX;
            }
            if ((partY & 256) != 0) {
                addrY = partY | -512;
            } else {
                addrY = partY;
            }
            int frameId = (this.sourceRefs[ref] >> 16) & 65535;
            int i2 = this.sourceRefs[ref] & 65535;
            Effect frame = findFrame(frameId);
            if (flip) {
                // Mirror the transform horizontally
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                }
                if (transform == 6 || transform == 7) {
                    imgPart = frame.getModuleHeight(i2);
                } else {
                    imgPart = frame.getModuleWidth(i2);
                }
                addrX = -addrX - imgPart;
            }
            // Offsets are scaled and truncated toward zero, so -26 at scale 0.5 gives -13;
            // drawModuleScaled sizes the module itself.
            frame.drawModuleScaled(g, i2, x + ((int) (((float) addrX) * scale)), y + ((int) (((float) addrY) * scale)), 20, transform, scale, angle);
        }
    }

    public short[] copyDefaultState() {
        // Allocates a zero-filled default state on first use. Each call returns a fresh copy, so
        // callers can edit theirs without touching the default.
        if (this.defaultState == null) {
            this.defaultState = new short[this.count];
        }
        short[] result = new short[this.count];
        System.arraycopy(this.defaultState, 0, result, 0, this.count);
        return result;
    }

    public int getPartPalette(int i, int id) {
        return (this.partData[this.partOffsets[i] + (id << 1) + 1] & 240) >> 4;
    }

    /**
     * Drops the large data tables but keeps spriteIds, frameIndices, the link arrays, cellStarts
     * and partOffsets. Drawing and the part getters read tables cleared here, so they cannot run
     * afterwards.
     */
    public void release() {
        this.sourceRefs = null;
        this.cellIndexA = null;
        this.cellLengths = null;
        this.entries = null;
        this.partIds = null;
        this.frameCounts = null;
        this.partData = null;
        this.sheetA = null;
        this.sheetB = null;
        this.rectData = null;
    }

    public int getPartMode(int i, int id) {
        return (this.partData[this.partOffsets[i] + (id << 1) + 1] & 3840) >> 8;
    }

    public int getPartAlpha(int i, int id) {
        // The mask 61440 also removes the short's sign extension, so the result is always 0..15.
        return (this.partData[this.partOffsets[i] + (id << 1) + 1] & 61440) >> 12;
    }

    public int getPartDuration(int i, int id) {
        // This is the same duration field that advanceFrame compares its tick against.
        return (this.partData[this.partOffsets[i] + (id << 1)] >> 10) & 31;
    }
}
