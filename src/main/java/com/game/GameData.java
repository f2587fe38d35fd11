/*
 * Static tables with no code, indexed by row. A skill uses the same row in skillTexts, skillValues
 * and skillStats, and gear and items likewise share one row across their Slots, Stats and Texts
 * tables. The *Lists tables map each catalogue category to the rows it shows. Parallel tables must
 * stay aligned, so a new entry needs a row in each.
 */
package com.game;

/**
 * The game's tables for skills, gear and items. Rows are indexed by table index (Item.attr[1]);
 * the list tables are indexed by catalogue category (MenuController.getMode()).
 */
public class GameData {
    /** Per skill group, the skill row of each level 0..4. */
    public static final short[][] skillGroups = { { 0, 1, 2, 3, 4 }, { 5, 6, 7, 8, 9 } };
    /** Per skill: name, description, trait. */
    public static final String[][] skillTexts = {
            { "Aim I", "Shots hit harder", "E" }, { "Aim II", "Shots hit harder", "D" }, { "Aim III", "Shots hit harder", "C" },
            { "Aim IV", "Shots hit harder", "B" }, { "Aim V", "Shots hit harder", "A" },
            { "Guard I", "More health", "E" }, { "Guard II", "More health", "D" }, { "Guard III", "More health", "C" },
            { "Guard IV", "More health", "B" }, { "Guard V", "More health", "A" } };
    /** Per skill: column 0 is the max health its use (Skill.useOne) adds, column 5 the bonus a skill shot adds. */
    public static final short[][] skillValues = {
            { 5, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0 }, { 10, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0 }, { 15, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0 },
            { 20, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0 }, { 25, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0 },
            { 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    /** Per skill: [1] special, [6] power, [8] rank value. */
    public static final short[][] skillStats = {
            { 0, 2, 0, 0, 0, 0, 5, 0, 1 }, { 0, 2, 0, 0, 0, 0, 10, 0, 2 }, { 0, 2, 0, 0, 0, 0, 15, 0, 3 },
            { 0, 2, 0, 0, 0, 0, 20, 0, 4 }, { 0, 2, 0, 0, 0, 0, 30, 0, 5 },
            { 0, 2, 0, 0, 0, 0, 10, 0, 1 }, { 0, 2, 0, 0, 0, 0, 20, 0, 2 }, { 0, 2, 0, 0, 0, 0, 30, 0, 3 },
            { 0, 2, 0, 0, 0, 0, 40, 0, 4 }, { 0, 2, 0, 0, 0, 0, 50, 0, 5 } };
    /** Per effect index 0..4 (Actor.applyEffect): [1] intensity, [3] duration units. */
    public static final short[][] skillInfo = { { 0, 30, 0, 8 }, { 0, 0, 0, 8 }, { 0, 0, 0, 4 }, { 0, 4, 0, 8 }, { 0, 10, 0, 8 } };
    /**
     * Category 0 lists skill rows 0 and 5 (Aim I, Guard I), and category 1 lists rows 1 and 6.
     */
    public static final short[][] skillLists = { { 0, 5 }, { 1, 6 } };

    /**
     * Category 0 lists gear 0 and 1 (Helmet, Vest), and category 1 lists only gear 2 (Scope).
     */
    public static final short[][] gearLists = { { 0, 1 }, { 2 } };
    /** Per gear: slot bonuses, mapped to player values by Player.slotMap (2 max health, 5 attack, 6 defence). */
    public static final short[][] gearSlots = {
            { 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0 }, { 0, 0, 20, 0, 0, 0, 10, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0 } };
    /** Per gear: [0] price in the catalogue, [1] power, [2] level needed (CGame.levelReached), [3] special (0 = worn). */
    public static final short[][] gearStats = { { 300, 5, 0, 0 }, { 1200, 10, 1, 0 }, { 800, 10, 1, 0 } };
    public static final String[][] gearTexts = { { "Helmet", "Defence +5" }, { "Vest", "Health +20, defence +10" }, { "Scope", "Attack +10" } };

    public static final short[][] itemLists = { { 0, 1 }, { 2 } };
    /** Per item: slot bonuses applied when a stored item is used. */
    public static final short[][] itemSlots = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    /** Per item: [1] power, [3] special (2 = applies its skill effect, 4 = kept in storage). */
    public static final short[][] itemStats = { { 0, 0, 0, 4 }, { 0, 10, 0, 4 }, { 0, 0, 0, 2 } };
    public static final String[][] itemTexts = { { "Medal", "A keepsake" }, { "Ration", "Max health +10" }, { "Adrenaline", "Faster steps" } };
    /** Per item: the effect index a special-2 item applies. */
    public static final short[][] itemSkills = { { 0 }, { 0 }, { 3 } };
}
