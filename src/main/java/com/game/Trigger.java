package com.game;

/**
 * Area trigger. It fires when the player overlaps it while no other trigger is current. It then
 * runs until the completion mode in values[13] is met, and meanwhile keeps actors inside its area
 * according to values[18].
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
            srcArea = source.getBoundsArray();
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
    public void draw(final javax.microedition.lcdui.Graphics g, final int x, final int y) {
    }

    /**
     * Returns false to keep the actor from stepping out of area. An actor already outside area is
     * never stopped, and mode 4 in values[18] turns blocking off.
     */
    public boolean canPass(final Actor actor, final int nextX, final int nextY) {
        boolean passable = true;
        if (this.values[18] == 4) {
            passable = true;
        } else {

            int x;
            int y;
            if (GameUtil.inRect(actor.props[8], actor.props[9], this.area[0], this.area[1], this.area[2], this.area[3])) {
                final short actorX = actor.props[8];
                final short actorY = actor.props[9];
                // Probe one step of size values[2] along facing props[15]: 0 and 1 subtract and add
                // on x, 2 and 3 on y. Example: (100, 50), facing 1, step 4 tests (104, 50).
                final int step = actor.values[2];
                switch (actor.props[15]) {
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
                    // props[1].
                    if (actor instanceof Player) {
                        return false;
                    } else if (this.values[18] == 0) {
                        if (actor instanceof Player) {
                            return false;
                        }
                    } else if (this.values[18] == 3) {
                        return false;
                    } else if (this.values[18] == 1) {
                        if (actor instanceof ScriptedActor && actor.values[15] == this.props[1]) {
                            return false;
                        }
                    } else if (this.values[18] == 2 && actor instanceof ScriptedActor && actor.values[12] == 1 && actor.values[14] == this.props[1]) {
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
        // values is rebuilt on every init: [12] kind, [13] completion mode, [14] its argument, [15]
        // target actor id, [16] flag set on activation, [17] and [19] flags set on finish, [18]
        // blocking mode. A negative flag index means none.
        this.values = new int[20];
        this.values[12] = this.props[15];
        this.values[13] = this.props[16];
        this.values[14] = this.props[17];
        this.values[15] = this.props[18];
        this.values[16] = this.props[19];
        this.values[17] = this.props[20];
        this.values[18] = this.props[21];
        this.values[19] = this.props[26];
        // Flag order is not param order: props[22] ends up choosing area[1] and props[25]
        // area[2] in copyArea.
        this.flags[0] = (byte) this.props[24];
        this.flags[1] = (byte) this.props[25];
        this.flags[2] = (byte) this.props[22];
        this.flags[3] = (byte) this.props[23];
        // watched is allocated once and reused; -1 marks an empty slot that onWalk skips. The ids
        // of the watched actors follow in props[27] on.
        if (this.watched == null) {
            this.watched = new short[10];
        }
        for (int i = 0; i < this.watched.length; ++i) {
            this.watched[i] = 27 + i < this.props.length ? this.props[27 + i] : -1;
        }
        this.ticks = 0;
    }

    public void activate() {
        if (this.values[16] >= 0) {
            CGame.eventFlags[this.values[16]] = 1;
        }
        // Locks area to this trigger's bounds before the state change and before scripted actors
        // run checkStart.
        this.copyArea(this);
        this.setState((short) 1);
        for (int i = 0; i < CGame.actors.length; ++i) {
            if (CGame.actors[i] instanceof ScriptedActor) {
                ((ScriptedActor) CGame.actors[i]).checkStart();
            }
        }
    }

    public void finish() {
        if (this.values[17] >= 0) {
            CGame.eventFlags[this.values[17]] = 1;
        }
        if (this.values[19] >= 0) {
            CGame.eventFlags[this.values[19]] = 1;
        }
        // Clearing current restores area to defaults and lets another trigger activate.
        this.copyArea(null);
        // Only kinds 0 and 1 change state here; any other kind keeps its current state.
        if (this.values[12] == 0) {
            this.setState((short) 2);
        } else if (this.values[12] == 1) {
            this.setState((short) 8);
        }
    }

    public byte[] getFlags() {
        return this.flags;
    }

    @Override
    public int getKind() {
        return this.values[12];
    }

    @Override
    public void updateFrame() {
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
        switch (this.values[13]) {
            case 1: {
                if (this.values[15] <= -1) {
                    finish = true;
                    break;
                }
                final Actor target;
                if ((target = CGame.getActor(this.values[15])) == null) {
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
                if (this.values[14] > -1 && CGame.eventFlags[this.values[14]] > 0) {
                    CGame.eventFlags[this.values[14]] = 0;
                    finish = true;
                }
                break;
            }
            case 4: {
                // ticks is counted before this test, so with values[14] = 5 the trigger ends on tick
                // 60.
                if (this.ticks / 12 >= this.values[14]) {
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
        // Release current so a dying active trigger does not keep others from activating.
        if (Trigger.current == this) {
            Trigger.current = null;
        }
        super.onDying();
    }

    @Override
    public void onHold() {
        // Returns to state 0 only once the player no longer overlaps.
        if (!this.collidesWith(CGame.player)) {
            this.setState((short) 0);
        }
    }

}
