/*
 * An actor that walks horizontally, then on death drops a random pickup and recycles itself to the
 * opposite screen edge. Idle waits for delay to run out before switching to state 1, walking ends
 * once the actor is 580 units from baseX, and recycle clears its flags, reverses facing and
 * returns it to state 2.
 */
package com.game;

public class ItemDropper extends Actor {
    public static final short[][] frameTable;

    @Override
    public void initState() {
        // values[2] = 8 is the step length that Trigger.canPass reads from actors.
        this.values = new int[12];
        final int[] state = this.values;
        final int index = 5;
        final int[] array = this.values;
        final int one = 1;
        state[index] = one;
        array[4] = one;
        this.values[2] = 8;
    }

    @Override
    public void recycle() {
        CGame.dropperActive=false;
        this.setState((short) 2);
        // Clearing flag 16 drops this actor from the Mine2 actor scans, which skip actors without
        // that flag.
        this.clearFlag(8);
        this.clearFlag(16);
        // restart from the opposite side of the screen
        if (this.baseX < 80) {
            // A baseX below 80 counts as the left start, so the next start is at x 600.
            this.baseX = 600;
        } else {
            this.baseX = 40;
        }
        this.setFacing(this.getReverseDir());
        this.values[4] = 1;
        this.setPosition(this.baseX, this.baseY);
    }

    @Override
    public void updateFrame() {
        super.setFrame(ItemDropper.frameTable[this.props[3]][this.props[15]]);
    }

    @Override
    public void onIdle() {
        if (this.delay <= 0) {
            this.setState((short) 1);
        }
    }

    @Override
    public void onWalk() {
        // Example: with baseX 600, recycle fires after a successful move once |props[8] - 600|
        // reaches 580, such as at x 20.
        if (this.tryMove(this.props[15]) && Math.abs(this.props[8] - this.baseX) >= 580) {
            this.recycle();
        }
    }

    @Override
    public void onDying() {
        if (this.isIdle()) {
            // The pickup type comes from GameUtil.randomBetween(2, 7), and the pickup spawns at
            // this actor's x, y and depth.
            final short type = (short) GameUtil.randomBetween(2, 7);
            ItemSpawner.spawnPickup(type, this.props[8], this.props[9], this.props[4], (short) 1);
            System.out.println("掉落物品：" + type);
            this.clearFlag(128);
            this.recycle();
        }
    }

    static {
        final short[] array = {1, 1, 1, 1};
        // Indexed by state props[3], then facing props[15], so rows cover states 0 to 8 and
        // facings 0 to 3. Only state 8 uses frame 1.
        frameTable = new short[][] {
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                { 0, 0, 0, 0 },
                array
        };
    }
}
