package com.game;

/**
 * Area trigger. It fires when the player overlaps it while no other trigger is current. It then
 * runs until the completion mode in vars[13] is met, and meanwhile keeps actors inside its area
 * according to vars[18].
 */
public class Trigger extends Actor {
    /**
     * At most one trigger is active at a time. onIdle activates only while this is null, and
     * finish or onDying clears it.
     */
    public static Trigger current;
    public static short[] defaults = new short[4];
    private short[] watched;
    private int ticks;
    private byte[] flags;
    private short[] area;

    public static void clearCurrent() {
        Trigger.current = null;
    }

    /**
     * Makes source the current trigger (null clears it) and rebuilds area. Each of the four values
     * comes from source's bounds when its flag is 1, else from defaults. Example: flags {1,0,1,0}
     * give area {bounds[0], bounds[1], defaults[2], defaults[3]}.
     */
    public void copyArea(Trigger source) {
        byte[] srcFlags;
        short[] srcArea;
        if (source != Trigger.current) {
            Trigger.current = source;
        }
        // Same as source being null, since current was just set to source.
        if (Trigger.current == null) {
            srcArea = Trigger.defaults;
            srcFlags = new byte[] {1, 1, 1, 1};
        } else {
            srcArea = source.findAlternateCell();
            srcFlags = source.getFlags();
        }
        // flag 2 selects the second value and flag 1 the third
        short v0 = srcFlags[0] == 1 ? srcArea[0] : Trigger.defaults[0];
        short v1 = srcFlags[2] == 1 ? srcArea[1] : Trigger.defaults[1];
        short v2 = srcFlags[1] == 1 ? srcArea[2] : Trigger.defaults[2];
        short v3 = srcFlags[3] == 1 ? srcArea[3] : Trigger.defaults[3];
        this.area[0] = v0;
        this.area[1] = v1;
        this.area[2] = v2;
        this.area[3] = v3;
    }

    @Override
    public void draw(final javax.microedition.lcdui.c g, final int x, final int y) {
    }

    /**
     * Returns false to keep the actor from stepping out of area. An actor already outside area is
     * never stopped, and mode 4 in vars[18] turns blocking off.
     */
    public boolean canPass(final Actor actor, final int nextX, final int nextY) {
        boolean passable = true;
        if (this.vars[18] == 4) {
            passable = true;
        } else {

            int x;
            int y;
            if (GameUtil.inRect(actor.params[8], actor.params[9], this.area[0], this.area[1], this.area[2], this.area[3])) {
                final short actorX = actor.params[8];
                final short actorY = actor.params[9];
                // Probe one step of size vars[2] along facing params[15]: 0 and 1 subtract and add
                // on x, 2 and 3 on y. Example: (100, 50), facing 1, step 4 tests (104, 50).
                final int step = actor.vars[2];
                switch (actor.params[15]) {
                    case 0: {
                        x = actorX - step;
                        y = actorY;
                        break;
                    }
                    case 1: {
                        x = actorX + step;
                        y = actorY;
                        break;
                    }
                    case 2: {
                        y = actorY - step;
                        x = actorX;
                        break;
                    }
                    case 3: {
                        y = actorY + step;
                        x = actorX;
                        break;
                    }
                    default: {
                        x = actorX;
                        y = actorY;
                        break;
                    }
                }
                // A target coordinate other than -1 makes the caller's nextX or nextY be tested
                // instead of the probe.
                if (!GameUtil.inRect((this.targetX == -1) ? x : nextX, (this.targetY == -1) ? y : nextY, this.area[0], this.area[1], this.area[2], this.area[3])) {

                    // Players are always kept in, so mode 0 stops no one else. Mode 3 stops
                    // everyone, and modes 1 and 2 stop only the ScriptedActor matched against
                    // params[1].
                    if (actor instanceof Player) {
                        return false;
                    } else if (this.vars[18] == 0) {
                        if (actor instanceof Player) {
                            return false;
                        }
                    } else if (this.vars[18] == 3) {
                        return false;
                    } else if (this.vars[18] == 1) {
                        if (actor instanceof ScriptedActor && actor.vars[15] == this.params[1]) {
                            return false;
                        }
                    } else if (this.vars[18] == 2 && actor instanceof ScriptedActor && actor.vars[12] == 1 && actor.vars[14] == this.params[1]) {
                        return false;
                    }
                }
            }
        }
        return passable;
    }


    public Trigger() {
        this.flags = new byte[4];
        this.area = new short[4];
    }

    @Override
    public void initState() {
        // vars is rebuilt on every init: [12] kind, [13] completion mode, [14] its argument, [15]
        // target actor id, [16] flag set on activation, [17] and [19] flags set on finish, [18]
        // blocking mode. A negative flag index means none.
        this.vars = new int[20];
        this.vars[12] = this.params[15];
        this.vars[13] = this.params[16];
        this.vars[14] = this.params[17];
        this.vars[15] = this.params[18];
        this.vars[16] = this.params[19];
        this.vars[17] = this.params[20];
        this.vars[18] = this.params[21];
        this.vars[19] = this.params[26];
        // Flag order is not param order: params[22] ends up choosing area[1] and params[25]
        // area[2] in copyArea.
        this.flags[0] = (byte) this.params[24];
        this.flags[1] = (byte) this.params[25];
        this.flags[2] = (byte) this.params[22];
        this.flags[3] = (byte) this.params[23];
        // watched is allocated once and reused; -1 marks an empty slot that onWalk skips.
        if (this.watched == null) {
            this.watched = new short[10];
        }
        for (int i = 0; i < this.watched.length; ++i) {
            this.watched[i] = -1;
        }
        this.ticks = 0;
    }

    public void activate() {
        if (this.vars[16] >= 0) {
            CGame.eventFlags[this.vars[16]] = 1;
        }
        // Locks area to this trigger's bounds before the state change and before scripted actors
        // run update2.
        this.copyArea(this);
        this.setState((short) 1);
        for (int i = 0; i < CGame.actors.length; ++i) {
            if (CGame.actors[i] instanceof ScriptedActor) {
                ((ScriptedActor) CGame.actors[i]).update2();
            }
        }
    }

    public void finish() {
        if (this.vars[17] >= 0) {
            CGame.eventFlags[this.vars[17]] = 1;
        }
        if (this.vars[19] >= 0) {
            CGame.eventFlags[this.vars[19]] = 1;
        }
        // Clearing current restores area to defaults and lets another trigger activate.
        this.copyArea(null);
        // Only kinds 0 and 1 change state here; any other kind keeps its current state.
        if (this.vars[12] == 0) {
            this.setState((short) 2);
        } else if (this.vars[12] == 1) {
            this.setState((short) 8);
        }
    }

    public byte[] getFlags() {
        return this.flags;
    }

    @Override
    public int getKind() {
        return this.vars[12];
    }

    public short[] findAlternateCell() {
        return this.getBoundsArray();
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public boolean update() {
        return super.update();
    }

    @Override
    public void onIdle() {
        if (Trigger.current == null && this.collidesWith(CGame.player)) {
            this.activate();
        }
    }

    @Override
    public void onWalk() {
        ++this.ticks;
        // The player leaving is the default end condition. Modes 1, 3 and 4 only add to it, while
        // mode 2 replaces it.
        boolean finish = !this.collidesWith(CGame.player);
        switch (this.vars[13]) {
            case 1: {
                if (this.vars[15] <= -1) {
                    finish = true;
                    break;
                }
                final Actor target;
                if ((target = CGame.getActor(this.vars[15])) == null) {
                    finish = true;
                    break;
                }
                if (target.hasFlag(256) || target.pendingRefresh) {
                    finish = true;
                    break;
                }
                break;
            }
            case 2: {
                boolean allDone = true;
                // Ends once every watched actor is pendingRefresh; with all slots empty this is
                // true on the first tick.
                for (int i = 0; i < this.watched.length; ++i) {
                    if (this.watched[i] != -1 && !CGame.getActor(this.watched[i]).pendingRefresh) {
                        allDone = false;
                        break;
                    }
                }
                finish = allDone;
                break;
            }
            case 3: {
                // The event flag is consumed, so one raise ends only one trigger.
                if (this.vars[14] > -1 && CGame.eventFlags[this.vars[14]] > 0) {
                    CGame.eventFlags[this.vars[14]] = 0;
                    finish = true;
                }
                break;
            }
            case 4: {
                // ticks is counted before this test, so with vars[14] = 5 the trigger ends on tick
                // 60.
                if (this.ticks / 12 >= this.vars[14]) {
                    finish = true;
                    break;
                }
                break;
            }
        }
        if (finish) {
            this.finish();
        }
    }

    @Override
    public void onDying() {
        if (this.vars[12] == 1) {
            for (int i = 0; i < CGame.actors.length; ++i) {
                final Actor actor = CGame.actors[i];
                if (actor != null && actor instanceof ScriptedActor) {
                    final short[] alternateCell = this.findAlternateCell();
                    if (GameUtil.inRect(actor.params[8], actor.params[9], alternateCell[0], alternateCell[1], alternateCell[2], alternateCell[3])) {
                    }
                }
            }
        }
        // Release current so a dying active trigger does not keep others from activating.
        if (Trigger.current == this) {
            Trigger.current = null;
        }
        super.onDying();
    }

    @Override
    public void onAttack() {
        // Returns to state 0 only once the player no longer overlaps.
        if (!this.collidesWith(CGame.player)) {
            this.setState((short) 0);
        }
    }

}
