/*
 * Represents one gear, item or skill entry as a kind and an index into the GameData tables, and
 * reads its name, description and numbers from the tables for that kind on each call. createItem
 * builds instances and fills in the packed code and the two ets values, and listByCategory builds
 * arrays of them from the per-category lists. Every getter switches on attr[0], and a kind outside
 * 0 to 2 yields -1, a fixed fallback text or null.
 */
package com.game;

/**
 * attr holds [0] kind (0 gear, 1 item, 2 skill, going by the tables used), [1] table index, [2]
 * stack count, left at 0 here, and [3] packed code.
 */
public class Item {
    public short[] attr;
    /**
     * Two values copied at creation from the start of the kind's slot or value row; they stay 0
     * for other kinds.
     */
    public short[] ets;
    public static short[] mp;
    public static final byte[] dow;
    
    static {
        Item.mp = new short[] { 8, 9 };
        dow = new byte[] { 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 2 };
    }
    
    public Item() {
        this.attr = new short[4];
        this.ets = new short[2];
    }
    
    /**
     * Returns null when kind or index is negative. An index past the end of the kind's table is
     * not checked here and fails at the arraycopy lookup.
     */
    public static Item createItem(final short kind, final short index) {
        Item item;
        if (index < 0 || kind < 0) {
            item = null;
        }
        else {
            item = new Item();
            item.attr[0] = kind;
            item.attr[1] = index;
            // kind in the high bits, index in the low 12 bits
            item.attr[3] = (short)((kind << 12 | index) & 0xFFFF);
            if (item.attr[0] == 0) {
                // Each source row must hold at least two values, since ets.length of 2 values is
                // copied.
                System.arraycopy(GameData.gearSlots[item.attr[1]], 0, item.ets, 0, item.ets.length);
            }
            else if (item.attr[0] == 1) {
                System.arraycopy(GameData.itemSlots[item.attr[1]], 0, item.ets, 0, item.ets.length);
            }
            else if (item.attr[0] == 2) {
                System.arraycopy(GameData.skillValues[item.attr[1]], 0, item.ets, 0, item.ets.length);
            }
        }
        return item;
    }
    
    public static final boolean sameName(final Item item, final Item other) {
        // Compares the getName texts, so entries of different kinds with the same text count as
        // the same; neither argument may be null.
        return item.getName().equals(other.getName());
    }
    
    public static final Item[] listByCategory(final byte category, final byte kind) {
        // All three lengths are read before the kind is checked, so category must be a valid index
        // in every list table, even when only one kind is wanted.
        final int length = GameData.gearLists[category].length;
        final int length2 = GameData.itemLists[category].length;
        final int length3 = GameData.skillLists[category].length;
        Item[] array = null;
        // Any kind other than 0, 1 or 2 returns null. A negative index in a list becomes a null
        // element, through createItem.
        switch (kind) {
            case 0: {
                array = new Item[length];
                for (int source = 0, target = 0; source < length; ++source, ++target) {
                    array[target] = createItem((short)0, GameData.gearLists[category][source]);
                }
                break;
            }
            case 1: {
                array = new Item[length2];
                for (int source = 0, target = 0; source < length2; ++source, ++target) {
                    array[target] = createItem((short)1, GameData.itemLists[category][source]);
                }
                break;
            }
            case 2: {
                array = new Item[length3];
                for (int source = 0, target = 0; source < length3; ++source, ++target) {
                    array[target] = createItem((short)2, GameData.skillLists[category][source]);
                }
                break;
            }
        }
        return array;
    }
    
    public short getIndex() {
        return this.attr[1];
    }
    
    /**
     * column picks a field of the kind's stats row, and the same column means different things per
     * kind, as getPower and getSpecial show.
     */
    public short getStat(final int column) {
        short value = -1;
        switch (this.attr[0]) {
            default: {
                value = -1;
                break;
            }
            case 0: {
                value = GameData.gearStats[this.attr[1]][column];
                break;
            }
            case 1: {
                value = GameData.itemStats[this.attr[1]][column];
                break;
            }
            case 2: {
                value = GameData.skillStats[this.attr[1]][column];
                break;
            }
        }
        return value;
    }
    
    public short getCount() {
        return this.attr[2];
    }
    
    public String getName() {
        String s = null;
        switch (this.attr[0]) {
            default: {
                s = "\u672a\u547d\u540d";
                break;
            }
            case 0: {
                s = GameData.gearTexts[this.attr[1]][0];
                break;
            }
            case 1: {
                s = GameData.itemTexts[this.attr[1]][0];
                break;
            }
            case 2: {
                s = GameData.skillTexts[this.attr[1]][0];
                break;
            }
        }
        return s;
    }
    
    public String getDescription() {
        String s = null;
        switch (this.attr[0]) {
            default: {
                s = "\u65e0\u63cf\u8ff0";
                break;
            }
            case 0: {
                s = GameData.gearTexts[this.attr[1]][1];
                break;
            }
            case 1: {
                s = GameData.itemTexts[this.attr[1]][1];
                break;
            }
            case 2: {
                s = GameData.skillTexts[this.attr[1]][1];
                break;
            }
        }
        return s;
    }
    
    public short getPower() {
        short n = -1;
        switch (this.attr[0]) {
            default: {
                n = -1;
                break;
            }
            case 0: {
                n = GameData.gearStats[this.attr[1]][1];
                break;
            }
            case 1: {
                n = GameData.itemStats[this.attr[1]][1];
                break;
            }
            case 2: {
                // getPower reads column 6 for skills but column 1 for gear and items.
                n = GameData.skillStats[this.attr[1]][6];
                break;
            }
        }
        return n;
    }
    
    public short getSpecial() {
        short n = -1;
        switch (this.attr[0]) {
            default: {
                n = -1;
                break;
            }
            case 0: {
                n = GameData.gearStats[this.attr[1]][3];
                break;
            }
            case 1: {
                n = GameData.itemStats[this.attr[1]][3];
                break;
            }
            case 2: {
                // For skills getSpecial reads column 1, not 3. PagedMenu filters owned entries on
                // this value.
                n = GameData.skillStats[this.attr[1]][1];
                break;
            }
        }
        return n;
    }
    
    public short[] getSlots() {
        // Gear gets a fresh 12-element copy, zero-padded past its row, so its row may not be
        // longer than 12. Items get the table row itself, so writes into it change the table.
        // Skills get this instance's two-value ets array.
        short[] ets = new short[12];
        switch (this.attr[0]) {
            default: {
                ets = null;
                break;
            }
            case 0: {
                System.arraycopy(GameData.gearSlots[this.attr[1]], 0, ets, 0, GameData.gearSlots[this.attr[1]].length);
                break;
            }
            case 1: {
                ets = GameData.itemSlots[this.attr[1]];
                break;
            }
            case 2: {
                ets = this.ets;
                break;
            }
        }
        return ets;
    }
    
    /**
     * Null for gear and for unknown kinds. Items and skills return their table rows themselves,
     * not copies.
     */
    public short[] getSkills() {
        short[] array = null;
        switch (this.attr[0]) {
            case 1: {
                array = GameData.itemSkills[this.attr[1]];
                break;
            }
            case 2: {
                array = GameData.skillValues[this.attr[1]];
                break;
            }
        }
        return array;
    }
    
    public short getCode() {
        return this.attr[3];
    }
}
