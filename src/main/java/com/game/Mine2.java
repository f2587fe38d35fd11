package com.game;

import java.util.Vector;

/**
 * Thrown object. Kind 0 drops and explodes, and any other kind rises to height 100 and hits
 * the player for values[8].
 */
public class Mine2 extends Actor {
    public static final short[][] frames2;
    public short kind;
    int distance;


    /**
     * Nothing is created when no actor slot is free. The object lives in CGame.actors[slot], and
     * props[1] keeps the slot for remove().
     */
    public static Mine2 create(final short kind, final short x, final short y, final short depth, final int amount) {
        final int slot;
        if ((slot = CGame.findFreeActorSlot()) != -1) {
            System.out.println("生成一个手雷对象!");
            final Mine2 grenade = new Mine2();
            CGame.actors[slot] = grenade;
            grenade.props = new short[16];
            grenade.props[0] = 44;
            grenade.props[1] = (short) slot;
            grenade.props[6] = CGame.classResourceIds[grenade.props[0]];
            grenade.props[8] = x;
            grenade.props[9] = y;
            grenade.props[4] = depth;
            grenade.addFlag(8);
            grenade.addFlag(16);
            // kind must be set before initState, which picks the motion from it.
            grenade.kind = kind;
            grenade.initState();
            // values[8] and values[1] are set after initState because initState reallocates values.
            // values[1] = 1 (amount 0) makes a kind-0 blast flash and stun instead of shaking and
            // hitting.
            grenade.values[8] = amount;
            if (amount == 0) {
                grenade.values[1] = 1;
            } else if (grenade.kind == 1) {
                grenade.values[1] = 2;
            } else {
                grenade.values[1] = 0;
            }
            grenade.setState((short) 1);
            return grenade;
        }
        return null;
    }

    private void initDescent() {
        // Launch speed from screen height: lift = 135 - 5 * isqrt(|4 * diff - 729|). Example: y
        // 150 gives diff 170, root 7, lift 100, steps 16, values[15] 80, with gravity values[16] =
        // -10.
        int diff = 320 - this.getY();
        if(diff>170){
            diff = 170;
        }
        int root = GameUtil.isqrt(Math.abs(diff * 4 - 729));
        int lift = 100 - (root * 5 - 35);
        this.values[13] = 6;
        // The integer division happens before the widening to double.
        double steps = lift / this.values[13];
        this.values[16] = -10;
        this.values[15] = (int) (0.0 - steps * this.values[16] / 2.0);
        // Thrown from the hand (height 0), it comes down on the ground line under the aim, at
        // depth 100 - lift (root * 5 - 35 is the depth whose ground line is diff high).
        this.distance = 0;
    }


    private void initAscent() {
        // Aims at x 340 and height 100, rising 6 per tick. Example: x 100 and height 40 give steps
        // 10, values[15] 50, values[17] 24.
        final double dx = 340 - this.props[8];
        final double dz = 100 - this.props[4];
        this.values[13] = 6;
        double steps = dz / this.values[13];
        this.values[15] = (int) (steps * 10.0 / 2.0);
        this.values[17] = (int) (dx / steps);
    }

    private void fall() {
        this.props[4] -= this.values[13];
        if (this.props[4] <= 0) {
            this.props[4] = 0;
        }
        // Ground line from getDepth; depth 50 gives 170 - 35 - 25 = 110.
        final int ground = 170 - this.getDepth() * 7 / 10 - this.getDepth() * this.getDepth() / 100;
        double scale;
        // Scale is 100 / height, held at 5 from height 20 down, so height 0 never divides.
        if (this.props[4] <= 20) {
            scale = 5.0;
        } else {
            scale = 100.0 / this.props[4];
        }
        // Velocity is applied before gravity changes it; reaching distance 0 starts state 8.
        this.distance += this.values[15];
        if (this.distance <= 0) {
            this.distance = 0;
            this.setState((short) 8);
        }
        // Example: height 50 (scale 2), distance 100 and ground 110 give y 160.
        this.props[9] = (short) (int) (320.0 - this.distance / scale - ground);
        this.values[15] += this.values[16];
    }

    private void rise() {
        this.props[4] += this.values[13];
        this.props[8] += this.values[17];
        // values[15] loses 10 per tick, so the screen-y movement reverses mid-flight.
        this.props[9] -= this.values[15];
        this.values[15] -= 10;
        if (this.props[4] >= 100) {
            this.props[4] = 100;
            this.setState((short) 8);
        }
    }

    private void stunNearby() {
        final Vector list = Engine.getActorList();
        // Stuns actors with flag 16, without flag 128, with type flag bit 0 and effect flag 2,
        // which are cast to Creature. State 9 is not re-entered, but the timer is reset to 50 every
        // time.
        for (int i = list.size() - 2; i >= 0; --i) {
            final Actor actor;
            if ((actor = (Actor) list.elementAt(i)) != null && actor.hasFlag(16) && !actor.hasFlag(128) && (CGame.typeFlags[actor.props[0]] & 0x1) == 0x1 && actor.hasEffectFlag(2)) {
                final Creature monster = (Creature) actor;
                if (monster.props[3] != 9) {
                    monster.setState((short) 9);
                }
                monster.timer = 50;
            }
        }
    }

    private void remove() {
        CGame.actors[this.props[1]] = null;
        System.out.println("手雷被销毁");
    }

    /**
     * Inclusive ±25 height window used by checkHits; nearby is the tighter ±6 used by
     * shouldDetonate.
     */
    public boolean inRange(final short value, final short center) {
        return value <= center + 25 && value >= center - 25;
    }

    @Override
    public void initState() {
        // values is replaced on every call, wiping anything set earlier.
        this.values = new int[18];
        if (this.kind == 0) {
            this.initDescent();
        } else {
            this.initAscent();
        }
        this.scale = this.getDepth() / 100.0f;
    }

    public boolean nearby(final short value, final short center) {
        return value <= center + 6 && value >= center - 6;
    }

    @Override
    public void recycle() {
        this.remove();
    }

    /**
     * Detonates on contact with a matching actor of non-zero size within 6 height, otherwise once
     * below the ground line. With ground 110 that means y above 210.
     */
    public boolean shouldDetonate() {
        final short[] worldBox = this.getWorldBox();
        final Vector list = Engine.getActorList();
        for (int i = list.size() - 2; i >= 0; --i) {
            final Actor actor;
            if ((actor = (Actor) list.elementAt(i)) != null && actor != this && actor.hasFlag(16) && (CGame.typeFlags[actor.props[0]] & 0x1) == 0x1) {
                final short[] worldBox2 = actor.getWorldBox();
                if ((worldBox2[0] != worldBox2[2] && worldBox2[1] != worldBox2[3]) && this.nearby(actor.props[4], this.props[4]) && GameUtil.rectsOverlap(worldBox, worldBox2)) {
                    return true;
                }
            }
        }
        final int ground = 170 - this.getDepth() * 7 / 10 - this.getDepth() * this.getDepth() / 100;
        return 320 - this.props[9] < ground;
    }

    public boolean checkHits() {
        int hit = 0;
        final short[] blastBox = this.getDrawBox();
        final Vector list = Engine.getActorList();
        for (int i = list.size() - 2; i >= 0; --i) {
            // Reaction 0 (effect flag 2 or 8) takes the blast (onEvent), while reaction 1 (only flag 4) and -1
            // are ignored. Returns true if any actor was hit.
            int reaction = -1;
            final Actor actor;
            if ((actor = (Actor) list.elementAt(i)) != null && actor.hasFlag(16) && (CGame.typeFlags[actor.props[0]] & 0x1) == 0x1) {
                if (!actor.hasEffectFlag(2) && !actor.hasEffectFlag(8)) {
                    if (actor.hasEffectFlag(4)) {
                        reaction = 1;
                    }
                } else {
                    reaction = 0;
                }
                final short[] otherBox = actor.getWorldBox();
                // Zero-width or zero-height boxes are skipped.
                if (otherBox[0] != otherBox[2] && otherBox[1] != otherBox[3]) {
                    if (!this.inRange(actor.props[4], this.props[4])) {
                        continue;
                    }
                    if (!GameUtil.rectsOverlap(blastBox, otherBox)) {
                        continue;
                    }
                    switch (reaction) {
                        case 0: {
                            actor.onEvent(this);
                            hit = 1;
                            break;
                        }
                        case 1: {
                            break;
                        }
                    }
                }
            }
        }
        return hit != 0;
    }

    @Override
    public void updateFrame() {
        // The column is kind; in state 8 a flash grenade (values[1] == 1) takes column 1.
        super.setFrame(Mine2.frames2[this.props[3]][(this.props[3] == 8 && this.values[1] == 1) ? 1 : this.kind]);
    }

    @Override
    public boolean update() {
        // Only states 1 and 8 are handled here; any other state returns false.
        boolean handled = true;
        switch (this.props[3]) {
            case 1: {
                this.onWalk();
                break;
            }
            case 8: {
                this.onDying();
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled;
    }

    @Override
    public void onWalk() {
        if (this.kind == 0) {
            this.fall();
            if (this.shouldDetonate()) {
                this.setState((short) 8);
            }
        } else {
            this.rise();
        }
        if (this.props[3] == 8) {
            // In state 8 the sprite is drawn 0.30 larger.
            this.scale = (this.getDepth() + 30) / 100.0f;
        } else {
            this.scale = this.getDepth() / 100.0f;
        }
    }

    @Override
    public void onDying() {
        // The effect fires only when isEventPart holds; removal waits for isIdle.
        if (this.isEventPart()) {
            if (this.kind == 0) {
                SoundManager.playEffect(17);
                if (this.values[1] == 1) {
                    CGame.screenFlash = true;
                    CGame.flashTimer = 0;
                    this.stunNearby();
                } else {
                    CGame.setEffectShakeScreen(3, 1000);
                    this.checkHits();
                }
            } else {
                SoundManager.playEffect(15);
                // Non-zero kinds hit the player for values[8] instead of exploding.
                CGame.player.takeHit(this.values[8]);
                CGame.playerHit = true;
            }
        }
        if (this.isIdle()) {
            this.remove();
        }
    }

    static {
        final short[] array = new short[1];
        final short[] array1 = { 0, 1 };
        final short[] array2 = new short[1];
        array2[0] = 2;
        final short[] array3 = new short[1];
        array3[0] = 3;
        final short[] array4 = new short[1];
        array4[0] = 4;
        final short[] array5 = new short[1];
        array5[0] = 5;
        final short[] array6 = new short[1];
        array6[0] = 6;
        final short[] array7 = new short[1];
        array7[0] = 7;
        final short[] array8 = new short[2];
        array8[0] = 1;
        array8[1] = 2;
        frames2 = new short[][] {
                array,
                array1,
                array2,
                array3,
                array4,
                array5,
                array6,
                array7,
                array8
        };
    }
}
