/*
 * Keeps one scrolling list of Items for the menus. refresh fills it from the player's owned items,
 * storage or the catalog, depending on the mode. offset plus cursor selects an entry: offset is
 * the first visible index and cursor is the row on the page. setMode saves and restores that
 * position for each mode, and handleInput moves it on up and down presses read from Input.
 * clampScroll keeps the position inside the list after each refresh. All callers share the single
 * static instance.
 */
package com.game;

import java.util.Enumeration;

public class PagedMenu
{
    public static PagedMenu instance;
    /**
     * Visible rows for each of the modes 0 to 12; getPageSize caps the value at the list size.
     */
    private static final byte[] pageSizes;
    /**
     * Offset and cursor saved per mode by setMode, stored as bytes.
     */
    private static byte[][] savedPositions;
    private ObjectList items;
    private int offset;
    private int mode;
    private int cursor;
    
    static {
        PagedMenu.instance = new PagedMenu();
        pageSizes = new byte[] { 4, 4, 4, 4, 4, 3, 3, 4, 3, 4, 4, 3, 4 };
        PagedMenu.savedPositions = new byte[13][2];
    }
    
    private PagedMenu() {
        this.items = new ObjectList(this);
    }
    
    /**
     * Runs when the selection is on or past the last entry, and moves the page so that it ends at
     * the last entry, with the cursor on that entry. Example: 10 entries, page 4, offset 8, cursor
     * 3 gives 11 >= 9, so offset becomes 6 and cursor 3, which selects index 9. With no entries
     * the cursor becomes -1, and getSelected checks the size first.
     */
    private void clampScroll() {
        if (this.offset + this.cursor >= this.items.getSize() - 1) {
            this.offset = Math.max(this.items.getSize() - PagedMenu.pageSizes[this.mode], 0);
            this.cursor = this.items.getSize() - this.offset - 1;
        }
    }
    
    public Item getItem(final int index) {
        Item item;
        if (index < 0 || index >= this.size()) {
            item = null;
        }
        else {
            item = (Item)this.items.get(index);
        }
        return item;
    }
    
    // remembers the position of the current mode before switching
    public void setMode(final int newMode, final boolean reset) {
        // The old mode's position is stored before the mode changes, so coming back later with
        // reset false restores it; refresh then clamps it to the rebuilt list.
        PagedMenu.savedPositions[this.mode][0] = (byte)this.offset;
        PagedMenu.savedPositions[this.mode][1] = (byte)this.cursor;
        this.mode = (byte)newMode;
        if (reset) {
            this.offset = (this.cursor = 0);
        }
        else {
            this.offset = PagedMenu.savedPositions[this.mode][0];
            this.cursor = PagedMenu.savedPositions[this.mode][1];
        }
        this.refresh();
    }
    
    public boolean handleInput() {
        boolean changed = false;
        final int offset = this.offset;
        final int cursor = this.cursor;
        // 65537 and 524290 are the masks toKeyMask gives for key codes 9/19 and 15/20. A call
        // handles only one direction, and up takes precedence.
        if (Input.isPressed(65537)) {
            if (this.cursor > 0) {
                --this.cursor;
            }
            else if (this.offset > 0) {
                --this.offset;
            }
            else {
                // At the very top, moving up wraps to the last entry. Example: 6 entries and page
                // 4 give offset 2 and cursor 3, which selects index 5.
                this.offset = Math.max(this.items.getSize() - PagedMenu.pageSizes[this.mode], 0);
                this.cursor = this.items.getSize() - this.offset - 1;
            }
        }
        else if (Input.isPressed(524290)) {
            // The cursor moves down within the page only while a next entry exists. After that the
            // page scrolls, and at the end it wraps to the top.
            if (this.cursor < PagedMenu.pageSizes[this.mode] - 1 && this.cursor < this.size() - 1) {
                ++this.cursor;
            }
            else if (this.offset < this.items.getSize() - PagedMenu.pageSizes[this.mode]) {
                ++this.offset;
            }
            else {
                this.offset = (this.cursor = 0);
            }
        }
        if (offset != this.offset || cursor != this.cursor) {
            changed = true;
        }
        return changed;
    }
    
    public void refresh() {
        // The list is rebuilt from scratch, and entries follow the order in which the key
        // enumeration yields them.
        this.items.clear();
        final Player player = CGame.player;
        switch (this.mode) {
            case 0: {
                // Mode 0 shows one entry, looked up in owned under the text form of
                // player.values[12].
                final Item item = (Item)player.owned.get(String.valueOf(player.values[12]));
                this.items.add(item);
                break;
            }
            case 1: {
                // Index 0 is reserved by a null entry. An item for which isWorn holds is
                // set at index 0; the rest are appended after it. Modes 2 to 4 do the same with
                // their own getSpecial value.
                this.items.add(null);
                final Enumeration keys = CGame.player.owned.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.owned.get(keys.nextElement());
                    // Mode 1 keeps owned entries whose getSpecial is 3 and that the player can
                    // use. If none is worn, index 0 stays null, so the first row can give a null
                    // Item.
                    if (item.getSpecial() == 3 && player.canUse(item)) {
                        if (player.isWorn(item)) {
                            this.items.set(item, 0);
                        }
                        else {
                            this.items.add(item);
                        }
                    }
                }
                break;
            }
            case 2: {
                this.items.add(null);
                final Enumeration keys = CGame.player.owned.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.owned.get(keys.nextElement());
                    if (item.getSpecial() == 0 && player.canUse(item)) {
                        if (player.isWorn(item)) {
                            this.items.set(item, 0);
                        }
                        else {
                            this.items.add(item);
                        }
                    }
                }
                break;
            }
            case 3: {
                this.items.add(null);
                final Enumeration keys = player.owned.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.owned.get(keys.nextElement());
                    if (item.getSpecial() == 2 && player.canUse(item)) {
                        if (player.isWorn(item)) {
                            this.items.set(item, 0);
                        }
                        else {
                            this.items.add(item);
                        }
                    }
                }
                break;
            }
            case 4: {
                this.items.add(null);
                final Enumeration keys = player.owned.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.owned.get(keys.nextElement());
                    if (item.getSpecial() == 4 && player.canUse(item)) {
                        if (player.isWorn(item)) {
                            this.items.set(item, 0);
                        }
                        else {
                            this.items.add(item);
                        }
                    }
                }
                break;
            }
            case 5: {
                final Enumeration keys = CGame.player.storage.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.storage.get(keys.nextElement());
                    // Mode 5 lists storage entries whose getSpecial is not 4. Modes 7 and 8 use
                    // the opposite filter, the same one in both.
                    if (item.getSpecial() != 4) {
                        this.items.add(item);
                    }
                }
                break;
            }
            case 6: {
                final Enumeration keys = CGame.player.owned.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.owned.get(keys.nextElement());
                    // Mode 6 lists every owned entry, unfiltered.
                    this.items.add(item);
                }
                break;
            }
            case 7: {
                final Enumeration keys = CGame.player.storage.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.storage.get(keys.nextElement());
                    if (item.getSpecial() == 4) {
                        this.items.add(item);
                    }
                }
                break;
            }
            case 8: {
                final Enumeration keys = CGame.player.storage.keys();
                while (keys.hasMoreElements()) {
                    final Item item = (Item)player.storage.get(keys.nextElement());
                    if (item.getSpecial() == 4) {
                        this.items.add(item);
                    }
                }
                break;
            }
            case 9: {
                // Modes 9 and 10 list the catalog for the category MenuController.getMode returns:
                // gear for 9, items for 10.
                final Item[] list = Item.listByCategory(MenuController.getMode(), (byte)0);
                for (int i = 0; i < list.length; ++i) {
                    this.items.add(list[i]);
                }
                break;
            }
            case 10: {
                final Item[] list = Item.listByCategory(MenuController.getMode(), (byte)1);
                for (int j = 0; j < list.length; ++j) {
                    this.items.add(list[j]);
                }
                break;
            }
        }
        // Clamping after every refill keeps a saved or old position from pointing past a list that
        // shrank.
        this.clampScroll();
    }
    
    public Item getSelected() {
        // Selects index offset + cursor. Gives null for an empty list, and also for the null first
        // row of modes 1 to 4.
        return (this.size() > 0) ? (Item)this.items.get(this.offset + this.cursor) : null;
    }
    
    public int getOffset() {
        return this.offset;
    }
    
    /** Puts the cursor on row `row` of the page when that row holds an entry (a tap on the list). */
    public void setCursor(final int row) {
        // A tap below the last entry leaves the cursor unchanged.
        if (this.offset + row < this.size()) {
            this.cursor = row;
        }
    }
    
    public int getCursor() {
        return this.cursor;
    }
    
    public int size() {
        return this.items.getSize();
    }
    
    public int getPageSize() {
        // The smaller of the mode's page size and the entry count. Example: mode 5 with 2 entries
        // gives 2.
        return (PagedMenu.pageSizes[this.mode] <= this.size()) ? PagedMenu.pageSizes[this.mode] : this.size();
    }
}
