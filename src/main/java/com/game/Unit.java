/*
 * Models units built from the rows of a fixed stats table, one row per type and slot; each Unit
 * keeps its hit points and charge against its row. init must run before the other statics are
 * used. It creates one Unit per row in ets and the availability flags in inOk, with only type 2
 * available at first, and unlock marks a unit available later. addHp clamps HP, tickCharge drains
 * charge, and charge refills outright through resetCharge or refillCharge, or from HP through
 * fillCharge.
 */
package com.game;

public class Unit {
	/**
	 * Four types: type 0 has 13 rows, type 1 one empty row, type 2 two rows and type 3 four rows.
	 */
	public static int[][][] stats;
	public static Unit[][] ets;
	private int type;
	private int slot;
	private int energy;
	private int HP;
	/**
	 * The unit's own row of stats, shared with the table rather than copied.
	 */
	public int[] stat;
	/**
	 * Availability per type and slot; the rows stay null until init runs.
	 */
	public static boolean[][] inOk;
	static {
        // Row columns as read by the getters: 0 power, 1 fire rate, 2 range, 3 max HP, 4 max
        // charge, 6 absorb percent, 7 price, 8 refill price, 9 ammo-box rounds. Type 1 has a single
        // empty row, and healFully skips empty rows.
        Unit.stats = new int[][][] { { { 10, 4, 30, 150, 6, 0, 0, 1000, 0, 50 }, { 15, 7, 40, 240, 20, 0, 0, 2000, 200, 60 }, { 20, 4, 50, 140, 7, 0, 0, 3000, 120, 35 }, { 25, 4, 80, 120, 6, 0, 0, 5000, 150, 30 }, { 28, 10, 60, 300, 30, 0, 0, 8000, 270, 90 }, { 33, 12, 50, 320, 32, 0, 0, 12000, 300, 96 }, { 38, 2, 30, 320, 32, 0, 0, 15000, 400, 96 }, { 44, 8, 70, 300, 30, 0, 0, 20000, 360, 90 }, { 50, 9, 80, 300, 30, 0, 0, 25000, 450, 90 }, { 60, 1, 100, 150, 10, 0, 0, 32000, 300, 30 }, { 70, 7, 70, 500, 100, 0, 0, 40000, 600, 100 }, { 80, 50, 40, 500, 250, 0, 0, 50000, 800, 250 }, { 100, 1, 90, 100, 5, 0, 0, 80000, 1000, 10 } }, { new int[0] }, { { 100, 0, 150, 10, 0, 0, 0, 1000, 400, 1 }, { 0, 0, 400, 10, 0, 0, 0, 5000, 500, 1 } }, { { 0, 0, 0, 100, 0, 0, 40, 800, 8, 1 }, { 0, 0, 0, 150, 0, 0, 60, 1500, 10, 1 }, { 0, 0, 0, 200, 0, 0, 80, 3000, 15, 1 }, { 0, 0, 0, 250, 0, 0, 100, 5000, 20, 1 } } };
        Unit.ets = new Unit[Unit.stats.length][];
        Unit.inOk = new boolean[Unit.stats.length][];
    }
	
	public Unit(final int type, final int[] stat, final int slot) {
        this.type = type;
        this.stat = stat;
        this.slot = slot;
    }
	
	public static boolean isOk(final int type, final int slot) {
        return Unit.inOk[type][slot];
    }
    
    public void unlock() {
        Unit.inOk[this.type][this.slot] = true;
    }
    
    public static boolean equals(final Unit first, final Unit second) {
        // Identity comparison: two Units are equal only when they are the same object.
        return first == second;
    }
    
    public static void init() {
        for (int i = 0; i < Unit.ets.length; ++i) {
            // Each row gets exactly one Unit, whose slot is its row index.
            Unit.ets[i] = new Unit[Unit.stats[i].length];
            for (int j = 0; j < Unit.ets[i].length; ++j) {
                Unit.ets[i][j] = new Unit(i, Unit.stats[i][j], j);
            }
        }
        // only the units of type 2 start out available
        for (int k = 0; k < Unit.inOk.length; ++k) {
            Unit.inOk[k] = new boolean[Unit.stats[k].length];
            if (k == 2) {
                for (int l = 0; l < Unit.inOk[k].length; ++l) {
                    Unit.inOk[k][l] = true;
                }
            }
        }
    }
	
	public int getType() {
        return this.type;
    }
    
    public void addHp(final int amount) {
        // Clamped to the range 0 to max HP. Example: 140 HP with max 150 plus 30 gives 150, and
        // minus 200 gives 0.
        this.HP += amount;
        if (this.HP > this.stat[3]) {
            this.HP = this.stat[3];
        }
        if (this.HP < 0) {
            this.HP = 0;
        }
    }
    
    public int getSlot() {
        return this.slot;
    }
    
    public void setHp(final int hp) {
        // Not clamped, unlike addHp.
        this.HP = hp;
    }
    
    public int getPrice() {
        return this.stat[7];
    }
    
    public int getRefillPrice() {
        return this.stat[8];
    }
    
    public int getMaxHp() {
        return this.stat[3];
    }
    
    public void restoreHp() {
        this.HP = this.stat[3];
    }
    
    public boolean isFullHp() {
        return this.HP == this.stat[3];
    }
    
    public boolean isDead() {
        return this.HP == 0;
    }
    
    public int getHp() {
        return this.HP;
    }
    
    public int getCharge() {
        return this.energy;
    }
    
    public int getMaxCharge() {
        return this.stat[4];
    }
    
    public int getAmmoBoxRounds() {
        return this.stat[9];
    }
    
    public boolean tickCharge() {
        // Returns false and leaves the charge as it is once it is 0 or below; otherwise it spends
        // charge and returns true.
        if (this.energy <= 0) {
            return false;
        }
        // the unit in slot 11 drains twice as fast
        if (this.getSlot() == 11) {
            this.energy -= 2;
        }
        else {
            --this.energy;
        }
        return true;
    }
    
    /** Not clamped, like setHp: the saved game's charge. */
    public void setCharge(final int charge) {
        this.energy = charge;
    }
    
    public void resetCharge() {
        this.energy = this.stat[4];
    }
    
    public boolean isChargeFull() {
        return this.energy == this.stat[4];
    }
    
    public boolean isChargeEmpty() {
        return this.energy == 0;
    }
    
    // refills the charge from HP, as far as the HP allows
    public void fillCharge() {
        // Example: max charge 20 and charge 5 leave 15 missing. With 10 HP the charge becomes 15
        // and HP 0; with 40 HP the charge becomes 20 and HP 25.
        final int missing = this.stat[4] - this.energy;
        if (this.HP - missing < 0) {
            this.energy += this.HP;
            this.HP = 0;
        }
        else {
            this.energy = this.stat[4];
            this.HP -= missing;
        }
    }
    
    public void refillCharge() {
        this.energy = this.stat[4];
    }
    
    public int getPower() {
        return this.stat[0];
    }
    
    public int getAbsorbPercent() {
        return this.stat[6];
    }
    
    public int getRange() {
        return this.stat[2];
    }
    
    public int getFireRate() {
        return this.stat[1];
    }
    
    public void healFully() {
        // Adding max HP through addHp fills HP up to its maximum. The empty row of type 1 has no
        // max HP, so it is skipped.
        if (this.stat.length > 0) {
            this.addHp(this.stat[3]);
        }
    }
}
