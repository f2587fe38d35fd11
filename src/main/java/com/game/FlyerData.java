/*
 * Reads /bin/flyer.bin once into five static tables, in a fixed order that must match the file:
 * spawn patterns, enemy shapes, flight paths, frame offsets and bullet patterns. Each grouped
 * table starts with a group count. Each group then has a record count followed by fixed-size
 * records of big-endian shorts. Any read error is printed and stops loading, so the tables not yet
 * read stay null.
 */
package com.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlyerData {
    static short[][][] spawnPatterns;
    static short[][][] enemyShapes;
    static short[][][] flightPaths;
    static short[][] frameOffsets;
    static short[][][] bulletPatterns;

    public static void load() {
        try {
            // A missing resource yields a null stream, which makes the first read fail; the catch
            // below then prints the error.
            InputStream is = FlyerData.class.getResourceAsStream("/bin/flyer.bin");
            DataInputStream d = new DataInputStream(is);
            spawnPatterns = readPatterns(d);
            enemyShapes = readShapes(d);
            flightPaths = readPaths(d);
            frameOffsets = readOffsets(d);
            bulletPatterns = readBullets(d);
            // Closing the data stream also closes the resource stream; the close is skipped if any
            // read throws.
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[][][] readPatterns(DataInputStream d) throws IOException {
        short groupCount = d.readShort();
        short[][][] groups = new short[groupCount][][];
        for (int i = 0; i < groupCount; i++) {
            short patternCount = d.readShort();
            short[][] patterns = new short[patternCount][];
            for (int j = 0; j < patternCount; j++) {
                // Each spawn pattern is exactly three shorts.
                patterns[j] = new short[]{d.readShort(), d.readShort(), d.readShort()};
            }
            groups[i] = patterns;
        }
        return groups;
    }

    private static short[][][] readShapes(DataInputStream d) throws IOException {
        short groupCount = d.readShort();
        short[][][] groups = new short[groupCount][][];
        for (int i = 0; i < groupCount; i++) {
            short shapeCount = d.readShort();
            short[][] shapes = new short[shapeCount][];
            for (int j = 0; j < shapeCount; j++) {
                // Each shape is 14 shorts read in file order; only index 4 is changed after it is
                // read.
                short[] shape = new short[14];
                shape[0] = d.readShort();
                shape[1] = d.readShort();
                shape[2] = d.readShort();
                shape[3] = d.readShort();
                shape[4] = d.readShort();
                // Convert degrees to a 256-step angle
                if (shape[4] < 0) {
                    shape[4] = (short) (shape[4] + 360);
                }
                // Maps 0..359 degrees to 256..1 in the opposite direction. For example, 90 becomes
                // 256 - 64 = 192, and -90 first wraps to 270 and gives 64. An input of 0 gives
                // 256, not 0, and inputs below -360 give results above 256 after the single wrap.
                shape[4] = (short) (256 - ((shape[4] * 256) / 360));
                shape[5] = d.readShort();
                shape[6] = d.readShort();
                shape[7] = d.readShort();
                shape[8] = d.readShort();
                shape[9] = d.readShort();
                shape[10] = d.readShort();
                shape[11] = d.readShort();
                shape[12] = d.readShort();
                shape[13] = d.readShort();
                shapes[j] = shape;
            }
            groups[i] = shapes;
        }
        return groups;
    }

    private static short[][][] readPaths(DataInputStream d) throws IOException {
        short groupCount = d.readShort();
        short[][][] groups = new short[groupCount][][];
        for (int i = 0; i < groupCount; i++) {
            short pathCount = d.readShort();
            short[][] paths = new short[pathCount][];
            for (int j = 0; j < pathCount; j++) {
                // Each flight path record is five shorts.
                paths[j] = new short[]{d.readShort(), d.readShort(), d.readShort(), d.readShort(), d.readShort()};
            }
            groups[i] = paths;
        }
        return groups;
    }

    private static short[][] readOffsets(DataInputStream d) throws IOException {
        short[][] offsets = new short[d.readShort()][];
        for (int i = 0; i < offsets.length; i++) {
            // The stored count is a count of pairs, so the array holds twice as many values, each
            // read as one signed byte widened to short.
            short[] offsetArr = new short[(d.readShort() << 1)];
            for (int j = 0; j < offsetArr.length; j++) {
                offsetArr[j] = (short) d.readByte();
                // offsets[i] is set only inside this inner loop, so an entry whose stored count is
                // 0 stays null.
                offsets[i] = offsetArr;
            }
        }
        return offsets;
    }

    private static short[][][] readBullets(DataInputStream d) throws IOException {
        short groupCount = d.readShort();
        short[][][] groups = new short[groupCount][][];
        for (int i = 0; i < groupCount; i++) {
            short bulletCount = d.readShort();
            short[][] bullets = new short[bulletCount][];
            for (int j = 0; j < bulletCount; j++) {
                // Bullet patterns use the same three-short layout as spawn patterns.
                bullets[j] = new short[]{d.readShort(), d.readShort(), d.readShort()};
            }
            groups[i] = bullets;
        }
        return groups;
    }
}
