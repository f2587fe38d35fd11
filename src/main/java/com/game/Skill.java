/*
 * Tracks a level and an active flag for each skill group, and maps the level to per-level names
 * and value rows that init copies from GameData. tryAcquire raises a group by one level, up to 4.
 * useOne lowers it by one and adds that level's first value to player.values[5], and consumeAll
 * repeats useOne until the group is inactive. init must run before getName or getLevelValue, which
 * read the tables it builds.
 */
package com.game;

public class Skill {
    public static String[][] names;
    public static String[][] trait;
    public static short[][][] ctx;
    public static final byte[][] requirements;
    /**
     * Per group: [0] is the current level, -1 before the first acquire or after being used up, and
     * [1] is the active flag, 1 when active and -1 otherwise. There are ten rows, so group indexes
     * run from 0 to 9.
     */
    public static short[][] skill;
    public static final String[] rankLetters;
    public static final int[] rankColors;
    
    static {
        requirements = new byte[][] { { 5, 3, 11 }, { 5, 3, 11 }, { 5, 3, 11 }, { 5, 3, 11 }, { 5 }, { 5, 3, 11 }, { 5, 3, 11 }, { 5, 3, 11 }, { 5, 3, 11 }, { 5, 3, 11 } };
        Skill.skill = new short[][] { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 } };
        rankLetters = new String[] { "E", "D", "C", "B", "A", "S" };
        rankColors = new int[] { 16777215, 4193351, 6181883, 14900475, 16629766, 16744448 };
    }
    
    // returns 0 when one more level was gained, 1 when the limit is reached
    public static int tryAcquire(final byte b) {
        int result = 1;
        // Allowed only while getLevel is below 4. Example: a fresh group is inactive, so it
        // becomes active with level -1, which the increment turns into 0, and the call returns 0.
        // Four more calls reach level 4, and the next call returns 1.
        if (getLevel(b) + 1 < 5) {
            if (!isActive(b)) {
                Skill.skill[b][1] = 1;
                Skill.skill[b][0] = -1;
            }
            ++Skill.skill[b][0];
            short count = Skill.skill[b][0];
            result = 0;
        }
        return result;
    }
    
    public static final int getLevelValue(final int group, final int index) {
        final byte level = (byte) getLevel(group);
        // The level chooses the row, so a group needs one ctx row more than the highest level it
        // reaches.
        return Skill.ctx[group][level][index];
    }
    
    public static String getName(final int group) {
        return Skill.names[group][getLevel(group)];
    }
    
    public static void init() {
        Skill.names = new String[GameData.skillGroups.length][];
        Skill.trait = new String[GameData.skillGroups.length][];
        Skill.ctx = new short[GameData.skillGroups.length][][];
        for (int i = 0; i < GameData.skillGroups.length; ++i) {
            Skill.names[i] = new String[GameData.skillGroups[i].length];
            Skill.trait[i] = new String[GameData.skillGroups[i].length];
            Skill.ctx[i] = new short[GameData.skillGroups[i].length][];
            for (int j = 0; j < GameData.skillGroups[i].length; ++j) {
                Skill.names[i][j] = GameData.skillTexts[GameData.skillGroups[i][j]][0];
                // trait joins text column 2 and text column 1 of the skill, with an ampersand
                // between them.
                Skill.trait[i][j] = String.valueOf(GameData.skillTexts[GameData.skillGroups[i][j]][2]) + "&" + GameData.skillTexts[GameData.skillGroups[i][j]][1];
                Skill.ctx[i][j] = new short[13];
                // Each ctx row holds 13 values: the first 12 of the skill's value row, which must
                // have at least 12, and column 8 of its stats row as the last.
                System.arraycopy(GameData.skillValues[GameData.skillGroups[i][j]], 0, Skill.ctx[i][j], 0, 12);
                Skill.ctx[i][j][12] = GameData.skillStats[GameData.skillGroups[i][j]][8];
            }
        }
    }
    
    public static final short getLevel(final int group) {
        // -1 reads as level 0, so a group never acquired and one at level 0 differ only in
        // isActive.
        return (Skill.skill[group][0] != -1) ? Skill.skill[group][0] : 0;
    }
    
    public static void placeholder() {
    }
    
    public static void consumeAll(final byte b) {
        // Calls useOne getLevel + 1 times. From level 2 it steps to 1 and then 0, adding their
        // values, and then to -1, which clears the active flag.
        for (int n = getLevel(b); n >= 0; --n) {
            useOne(b);
        }
    }
    
    public static boolean useOne(final byte b) {
        boolean used = false;
        int count = Skill.skill[b][0];
        // If the level is already below 0, the group is marked inactive and false is returned,
        // with nothing else changed.
        if (count < 0) {
            Skill.skill[b][1] = -1;
        }
        else {
            --count;
            Skill.skill[b][0] = (byte) count;
            if (count >= 0) {
                final int[] stats = CGame.player.values;
                // Adds the value of the level stepped down to, then floors the result at 0.
                stats[5] += Skill.ctx[b][count][0];
                if (CGame.player.values[5] < 0) {
                    CGame.player.values[5] = 0;
                }
            }
            else {
                Skill.skill[b][1] = -1;
            }
            used = true;
        }
        return used;
    }
    
    public static boolean isOk(final int group) {
        return getLevel(group) >= 4;
    }
    
    public static final boolean isActive(final int group) {
        return Skill.skill[group][1] == 1;
    }
}
